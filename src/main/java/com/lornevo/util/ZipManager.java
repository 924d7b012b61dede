/*
 * Packs the direct children of a directory into a password-protected "log.zip" that sits inside
 * that same directory. doZip derives the password as the decimal CRC32 of a fixed string and
 * passes the directory as both source and destination to zip. zip then uses
 * buildDestinationZipFilePath to place the archive, deletes any previous copy, and adds each child
 * with deflate compression and standard zip encryption.
 */
package com.lornevo.util;

import java.io.File;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.lang3.StringUtils;

public class ZipManager {


    /**
     * Prints the same CRC32 value that doZip turns into the archive password.
     */
    public static void main(String[] args) {
        Checksum crc = new CRC32();
        crc.update("groovy.zip".getBytes());
        long checkSum = crc.getValue();
        System.out.println(checkSum);
    }
    /**
     * 使用ZIP4J对目录中的文件进行压缩
     *
     * @return 生成的zip文件路径
     * @throws ZipException 压缩失败时抛出
     */
    public static String doZip(File file) throws ZipException {
        // The checksum goes into the password as a decimal string; since that string is never
        // empty, doZip always produces an encrypted archive.
        Checksum crc = new CRC32();
        crc.update("groovy.zip".getBytes());
        // Passing the same absolute path twice makes the archive land inside the directory being
        // compressed, e.g. "/x/logs" becomes "/x/logs/log.zip".
        return zip(file.getAbsolutePath(), file.getAbsolutePath(), true, String.valueOf(crc.getValue()));
    }

    /**
     * 对文件目录进行压缩
     *
     * @param compressSource      压缩源目录
     * @param destinationZipFile  目标zip文件
     * @param overrideExistingZip 未使用，已有的同名zip文件总会被删除
     */
    private static String zip(String compressSource, String destinationZipFile,
                              boolean overrideExistingZip, String password) throws ZipException {
        File sourceDir = new File(compressSource);
        destinationZipFile =
                buildDestinationZipFilePath(sourceDir, destinationZipFile);
        // Deleting the old archive first also keeps it out of the directory listing taken below,
        // so a previous log.zip is not packed into the new one.
        File destinationZIP = new File(destinationZipFile);
        if (destinationZIP.exists()) {
            destinationZIP.delete();
        }
        //定义Zip File
        ZipFile zipFile;
        //定义parameters
        ZipParameters parameters;
        //创建目标zip文件
        zipFile = new ZipFile(destinationZipFile);
        //定义zip文件参数
        parameters = new ZipParameters();
        //设置压缩文件参数:压缩方法
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        //设置压缩文件参数:压缩级别
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        //设置密码
        if (!StringUtils.isEmpty(password)) {
            // Encryption is switched on only for a non-empty password; a null or empty one leaves
            // the entries unencrypted.
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(password.toCharArray());
        }

        //要打包的文件夹列表
        File[] files = sourceDir.listFiles();
        // The source must be an existing, readable directory: listFiles returns null otherwise and
        // the loop would throw. Subfolders go in through addFolder with their contents, and plain
        // files through addFile.
        for (File f : files) {
            if (f.isDirectory()) {
                zipFile.addFolder(f, parameters);
            } else {
                zipFile.addFile(f, parameters);
            }
        }
        return destinationZipFile;
    }

    /**
     * 构建目标zip文件全路径
     *
     * @param zipSource           归档源:文件源或目录
     * @param destinationZipFile  目标文件
     * @return 目标zip文件全路径
     */
    private static String buildDestinationZipFilePath(File zipSource,String destinationZipFile){
        //如果目标zip文件是个目录，则构造压缩文件,文件名+.zip
        if(destinationZipFile.endsWith(File.separator)){
            // A path ending in the separator gets the name appended directly: "/x/logs/" becomes
            // "/x/logs/log.zip", and "/x/logs" becomes the same path by adding a separator.
            String zipFileName = "log.zip";
            destinationZipFile = destinationZipFile + zipFileName;
        }else{
            destinationZipFile = destinationZipFile +File.separator+ "log.zip";
        }
        return destinationZipFile;
    }


    /**
     * 检查并创建压缩文件所在目录：如果不存在就创建
     *
     * @param destinationZipFile 目标zip文件路径
     */
    private static void createDestDirectoryIfNecessary(String destinationZipFile) {
        // The parent directory is taken from the text before the last separator, e.g.
        // "/x/logs/log.zip" creates "/x/logs". The path must contain a separator, otherwise
        // substring receives -1 and throws.
        File destDir = null;
        if (destinationZipFile.endsWith(File.separator)) {
            destDir = new File(destinationZipFile);
        } else {
            destDir = new File(destinationZipFile.substring(0,
                    destinationZipFile.lastIndexOf(File.separator)));
        }
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }
}
