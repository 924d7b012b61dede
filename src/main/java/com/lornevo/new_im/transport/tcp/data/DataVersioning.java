/*
 * Decodes received packs into Data objects: get casts the pack to HailPack, and getData picks the
 * Data subclass by the pack's type byte and sets its encode version. The content and encode flag
 * are then loaded, and resurrect decodes them. getResult builds a Result reply wrapped in a new
 * HailPack.
 */
package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.new_im.transport.CoreException;
import com.lornevo.new_im.transport.tcp.pack.HailPack;
import com.lornevo.new_im.transport.tcp.pack.Pack;
import com.orhanobut.logger.Logger;

public class DataVersioning {
    public static Data get(Pack pack) {
        // The pack must be a HailPack; any other Pack subtype throws ClassCastException here.
        HailPack hailPack = (HailPack) pack;
        Data data = getData(hailPack.getEncodeVersion(), hailPack.getType());
        if (data != null) {
            data.setData(pack.getContent());
            data.setEncode(hailPack.getEncode());
            try {
                // Runs after setData and setEncode, since resurrect reads both to decode.
                data.resurrect();
            } catch (CoreException e) {
                e.printStackTrace();
                Logger.e(e, "Resurrect data failed, " + e.getMessage() + " for data " + data);
                // A decode failure is logged and reported as null, the same result an unknown type
                // byte gives.
                return null;
            }
        }
        return data;
    }

    private static Data getData(short encodeVersion, byte type) {
        Data data = null;
        switch (type) {
            case 1: // 登录
                data = new Identity();
                break;
            case -3: // ping
                data = new Ping();
                break;
            case 3: // ACK
                data = new Acknowledge();
                break;
            case 15: // 收到消息
                data = new IncomingMessage();
                break;
            case 100: // 收到登录结果
                data = new Result();
                break;
            case 10: // 发消息
                data = new OutgoingMessage();
                break;
            case 11: // 发数据
                data = new OutgoingData();
                break;
        }
        if (data != null) {
            data.setEncodeVersion(encodeVersion);
        }
        return data;
    }

    public static Pack getResult(Byte version, Byte encode, Short encodeVersion, int code, String description, String forId) {
        if (version == null || encodeVersion == null) return null;
        // Type 100 always yields a Result, so the cast holds and the result is not null.
        Result result = (Result) getData(encodeVersion, (byte) 100);
        result.setCode(code);
        result.setDescription(description);
        result.setForId(forId);
        HailPack hailPack = new HailPack(result);
        hailPack.setVersion(version);
        hailPack.setEncode(encode);
        return hailPack;
    }
}
