/*
 * Stores any Java-serializable object in SharedPreferences as a Base64 string of its serialized
 * bytes; getObject reverses saveObject for the same tag. A tag that was never saved yields no
 * bytes, so reading it throws instead of returning null.
 */
package com.lornevo.util;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectPersistent {
    public static Object getObject(SharedPreferences preferences, String tag) throws Throwable {
        String productBase64 = preferences.getString(tag, "");
        //读取字节
        byte[] base64 = Base64.decode(productBase64, Base64.DEFAULT);
        //封装到字节流
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        //再次封装
        ObjectInputStream bis = new ObjectInputStream(bais);
        //读取对象
        return bis.readObject();
    }

    public static void saveObject(SharedPreferences preferences, Object object, String tag) throws Exception {
        SharedPreferences.Editor editor = preferences.edit();
        //创建字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //创建对象输出流,并封装字节流
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        //将对象放入字节流
        oos.writeObject(object);
        //将字节流编码成base64的字符串
        String productBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        // commit writes synchronously, so the stored string is on disk before saveObject returns.
        editor.putString(tag, productBase64);
        editor.commit();
    }
}
