package git.my.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * 文件操作工具类
 */

public final class FileUtil {

    private FileUtil(){}

    /**
     * <p>拷贝文件</p>
     * @param sourceFile 原始文件
     * @param targetFile 拷贝到目标文件
     * @return false if the copy failed
     */
    public static boolean copyFile(File sourceFile, File targetFile){
        FileInputStream bi = null;
        FileOutputStream bo = null;
        try {
            bi = new FileInputStream(sourceFile);
            // Opening the target truncates it, so a copy onto the source file itself empties it
            // before reading.
            bo = new FileOutputStream(targetFile);
            byte[] b = new byte[1024];
            int len;
            while ((len = bi.read(b))!=-1) {
                bo.write(b, 0, len);
            }
            // IOExceptions are printed, not rethrown; the result tells a failed copy from a good one.
            bo.flush();
            return true;
        } catch (IOException exception) {
            exception.printStackTrace();
            return false;
        }finally {
            if(bi!=null){
                try {
                    bi.close();
                }catch (IOException e){}
                catch (Throwable throwable){
                    throw throwable;
                }
            }
            if(bo!=null){
                try {
                    bo.close();
                }catch (IOException e){}
                catch (Throwable throwable){
                    throw throwable;
                }
            }
        }
    }//copyFile

    /**
     * <p>读取文件数据,并以字节数组方式返回</p>
     * @param file
     * @return byte[]
     */
    public static byte[] readFileToByteArray(File file){
        byte[] data = null;
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(file);
            //create bytes
            data = new byte[(int) file.length()];
            fi.read(data);
        } catch (Exception exception) {
            exception.printStackTrace();
        }finally {
            if(fi!=null){
                try {
                    fi.close();
                } catch (IOException e){}
                catch (Throwable throwable){
                    throw throwable;
                }

            }
        }
        // Null when the file cannot be opened; callers such as readFileToString check for this.
        return data;
    }//readFileToByteArray

    /**
     * <p>读取文件数据,并以String返回</p>
     * @param file
     * @return String
     */
    public static String readFileToString(File file){
        byte[] bytes = readFileToByteArray(file);
        if(bytes!=null){
            // Decodes with the platform default charset, matching writeStringToFile's getBytes().
            return new String(bytes);
        }
        return null;
    }//readFileToString

    /**
     * <p>将字节数组写入指定文件</p>
     * @param file
     * @param bytes
     * @return false if the write failed
     */
    public static boolean writeByteArrayToFile(File file, byte[] bytes) {
        FileOutputStream fo = null;
        try {
            fo = new  FileOutputStream(file);
            fo.write(bytes);
            fo.flush();
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }finally{
            if(fo!=null)
                try {
                    fo.close();
                } catch (IOException e) {}
                catch (Throwable throwable){
                    throw throwable;
                }
        }
    }//writeByteArrayToFile

    /**
     * <p>将字符串写入指定文件</p>
     * @param file
     * @param data
     * @return false if the write failed
     */
    public static boolean writeStringToFile(File file, String data){
        // Throws NullPointerException on a null string before any file is opened.
        return writeByteArrayToFile(file,data.getBytes());
    }//writeStringToFile

    /**
     * <p>通知系统扫描指定文件</p>
     * @param context
     * @param filePath
     */
    public static void notifySystemToScan(Context context, String filePath){
        notifySystemToScan(context, new File(filePath));
    }

    /**
     * <p>通知系统扫描指定文件</p>
     * @param context
     * @param filePath
     */
    public static void notifySystemToScan(Context context, File filePath){
        if(filePath!=null){
            if(filePath.exists()){
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.parse("file://" + filePath.getAbsolutePath());
                intent.setData(uri);
                context.sendBroadcast(intent);
            }
        }
    }//notifySystemToScan

    //----------------------Fs文件系统部分---------------------------------

    /**
     * <p>获取文件系统的总空间大小,单位字节</p>
     * @param fsPath
     * @return 单位字节
     */
    public static long getFsTotalSize(String fsPath){
        StatFs statFs = new StatFs(fsPath);
        long size = statFs.getBlockSizeLong();
        long count = statFs.getBlockCountLong();
        // Both factors are long, so a volume with more than 2^31 bytes is returned without int
        // overflow.
        return size*count;
    }//getFsTotalSize

    /**
     * <p>获取文件系统的可用空间大小,单位字节</p>
     * @return 单位字节
     */
    public static long getFsAvailableSize(String fsPath){
        StatFs statFs = new StatFs(fsPath);
        long size = statFs.getBlockSizeLong();
        long count = statFs.getAvailableBlocksLong();
        // Counts only blocks open to unprivileged apps, so it can be less than the filesystem's
        // raw free space.
        return size*count;
    }//getFsAvailableSize

    //---------------------------文件签名、指纹----------------------------------------
    /**
     * <p>通过摘要算法获取<b>文件签名</b>（不建议用于大文件）</p>
     * @param file
     * @param digestAlgorithm 摘要算法。 <br> 可用的摘要算法有:MD5、SHA-1、SHA-256
     */
    public static String getFileSignature(File file, String digestAlgorithm){
        MessageDigest messageDigest = null;
        FileInputStream fi = null;
        try {
            messageDigest = MessageDigest.getInstance(digestAlgorithm);
            fi = new FileInputStream(file);
            //创建一个1024*8的缓冲区,byte=8bit
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = fi.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
            final byte[] digest = messageDigest.digest();
            // Hex encoding is done by SecurityUtil.bytesToHexString, so output format can differ
            // from bigFileSignature for the same file.
            return SecurityUtil.bytesToHexString(digest);
        }catch (Exception exception){
            exception.printStackTrace();
        }finally {
            if(fi!=null){
                try {
                    fi.close();
                }catch (IOException ioException){
                    ioException.printStackTrace();
                }
                catch (Throwable throwable){
                    throw throwable;
                }
            }
        }
        // Reached on any exception, including an unknown algorithm name or an unreadable file.
        return null;
    }//getFileSignature


    /**
     * 通过摘要算法获取文件指纹（大文件也可用）
     * @param file
     * @param digestMethod
     * @return
     */
    public static String bigFileSignature(File file, String digestMethod){
        FileInputStream fileInputStream = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(digestMethod);
            fileInputStream = new FileInputStream(file);
            // Maps the file read-only in pieces of at most Integer.MAX_VALUE bytes, the largest a
            // mapping may be, and feeds each to the digest, so no Java heap buffer of file size is
            // allocated. An empty file yields the digest of no input.
            for (long position = 0; position < file.length(); position += Integer.MAX_VALUE)
                messageDigest.update(fileInputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, position, Math.min(Integer.MAX_VALUE, file.length() - position)));
            String digestResult = new BigInteger(1, messageDigest.digest()).toString(16);
            String finalResult = digestResult;
            // BigInteger drops leading zero bytes' nibbles; "0"s are added back up to the
            // algorithm's full width.
            while (finalResult.length() < messageDigest.getDigestLength() * 2)
                finalResult = "0" + finalResult;
            return finalResult;
        } catch (Exception exception){
            exception.printStackTrace();
        } finally {
            if(fileInputStream!=null){
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Throwable throwable){
                    throw throwable;
                }
            }
        }//finally
        return null;
    }//bigFileSignature


    /**
     * 通过摘要算法获取小文件的签名
     * @param file
     * @return
     */
    public static String getFileMD5(File file){
        return getFileSignature(file, "MD5");
    }

    /**
     * 通过摘要算法获取小文件的签名
     * @param file
     * @return
     */
    public static String getFileSHA1(File file){
        return getFileSignature(file, "SHA-1");
    }

    /**
     * 通过摘要算法获取小文件的签名
     * @param file
     * @return
     */
    public static String getFileSHA256(File file){
        return getFileSignature(file, "SHA-256");
    }

    /**
     * 通过摘要算法获取大文件的签名
     * @param file
     * @return
     */
    public static String bigFileMD5(File file){
        return bigFileSignature(file, "MD5");
    }

    /**
     * 通过摘要算法获取大文件的签名
     * @param file
     * @return
     */
    public static String bigFileSHA1(File file){
        return bigFileSignature(file, "SHA-1");
    }

    /**
     * 通过摘要算法获取大文件的签名
     * @param file
     * @return
     */
    public static String bigFileSHA256(File file){
        return bigFileSignature(file, "SHA-256");
    }

}
