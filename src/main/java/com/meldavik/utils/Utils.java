/*
 * Static helpers for saving camera frames and raw bytes to external storage and for measuring a
 * call rate. saveForDev turns a fixed-size NV21 frame into a timestamped PNG under an Iris folder.
 * createFileWithByte writes bytes to a named file under an iris folder. fps keeps a shared list of
 * recent call times and returns calls per second over that window, and outputEyeInfo turns an int
 * array into labelled text.
 */
package com.meldavik.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class Utils {

    /**
     * Nanoseconds per second, for converting System.nanoTime differences.
     */
    private static final double NANOS = 1E9;
    /**
     * After each call fps keeps at most this many times: a 101st entry makes it drop the oldest.
     */
    private static final int MAX_SIZE = 100;
    static LinkedList<Long> times = new LinkedList<>();


    /**
     * The array must hold a full 1920x1080 NV21 frame, 1920*1080*3/2 = 3,110,400 bytes, because
     * the size is fixed here. The frame is compressed to JPEG at quality 100, decoded to a Bitmap
     * and then written as PNG.
     */
    public static void saveForDev(byte[] irisBytes) {
        String dirPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Iris";
        File file = new File(dirPath);
        // If the folder cannot be created, opening the output file below throws, and the exception
        // is only printed.
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }

        Date nowTime = new Date(System.currentTimeMillis());
        // Names have one-second resolution, so a second frame saved within the same second gets
        // the same name and overwrites the first.
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss");

        String retStrFormatNowDate = sdFormatter.format(nowTime);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        YuvImage yuvImage = new YuvImage(irisBytes, ImageFormat.NV21, 1920, 1080, null);
        yuvImage.compressToJpeg(new Rect(0, 0, 1920, 1080), 100, out);
        byte[] imageBytes = out.toByteArray();
        Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        FileOutputStream outBMP = null;
        try {
            outBMP = new FileOutputStream(dirPath + File.separator + "Image_" + retStrFormatNowDate + ".png");
            image.compress(Bitmap.CompressFormat.PNG, 100, outBMP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outBMP != null) outBMP.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes bytes to iris/fileName under external storage, replacing any existing file; failures
     * are printed and not reported to the caller.
     */
    public static void createFileWithByte(String fileName, byte[] bytes) {
        FileOutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        /*
         * 创建一个新的File对象，其路径名为：外部存储(/sdcard)/iris/fileName
         */
        File file = new File(Environment.getExternalStorageDirectory(), "iris" + File.separator + fileName);
        try {
            if (file.exists())
                file.delete();
            /*
             * 在/sdcard/iris/目录下创建一个新的文件，目录不存在时先创建
             */
            file.getParentFile().mkdirs();
            file.createNewFile();
            //用FileOutputStream打开该文件的输出流:
            outputStream = new FileOutputStream(file);
            //把FileOutputStream 转化成BufferedOutputStream
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            //将数据写入文件中
            bufferedOutputStream.write(bytes);
            bufferedOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The inner stream is closed before the buffered wrapper; the data was already flushed
            // at the end of the try, so nothing buffered is lost when the write succeeds.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each call records the current time and returns the rate over the kept times, formatted with
     * two decimals.
     */
    public static String fps(){
        long lastTime = System.nanoTime();
        double fps = 0.0;
        times.addLast(lastTime);
        // The span is measured before the trim below, from the oldest time still listed to now; on
        // the first call both are the same time, so the span is 0 and the result is 0.00.
        double difference = (lastTime - times.getFirst()) /
                NANOS;
        DecimalFormat df = new DecimalFormat("######0.00");

        // keep only last MAX_SIZE times
        int size = times.size();
        if (size > MAX_SIZE){
            times.removeFirst();
        }

        if (difference > 0) {
            // Example: 100 kept times across a 2.0-second span give 100 / 2.0 = 50.00.
            fps = times.size() / difference;
        }

        return df.format(fps);
    }

    /**
     * Appends every value of eyeInfo, with a label before those at indexes 1 to 10, 12, 13 and 15
     * to 26. Indexes 0, 11, 14 and any past 26 get no label. The labels for indexes 15 and on
     * describe the right eye.
     */
    private void outputEyeInfo(int[] eyeInfo, StringBuilder sb) {
        for (int y = 0; y < eyeInfo.length; y++) {
            switch (y) {
                case 1:
                    sb.append("左眼 虹膜的中心坐标X");
                    break;
                case 2:
                    sb.append(" 虹膜的中心坐标Y");
                    break;
                case 3:
                    sb.append(" 虹膜的直径");
                    break;
                case 4:
                    sb.append(" 瞳孔的中心坐标X");
                    break;
                case 5:
                    sb.append(" 瞳孔的中心坐标Y");
                    break;
                case 6:
                    sb.append(" 瞳孔的直径");
                    break;
                case 7:
                    sb.append(" 眼睛到摄像头的距离");
                    break;
                case 8:
                    sb.append(" 虹膜遮挡的估计百分比");
                    break;
                case 9:
                    sb.append(" LED 反射光斑的中心坐标X");
                    break;
                case 10:
                    sb.append(" LED 反射光斑的中心坐标Y");
                    break;
                case 12:
                    sb.append(" 下脸皮遮挡估计百分比");
                    break;
                case 13:
                    sb.append(" 反光区遮挡估计百分比");
                    break;
                case 15:
                    sb.append("右眼 虹膜的中心坐标X");
                    break;
                case 16:
                    sb.append(" 虹膜的中心坐标Y");
                    break;
                case 17:
                    sb.append(" 虹膜的直径");
                    break;
                case 18:
                    sb.append(" 瞳孔的中心坐标X");
                    break;
                case 19:
                    sb.append(" 瞳孔的中心坐标Y");
                    break;
                case 20:
                    sb.append(" 瞳孔的直径");
                    break;
                case 21:
                    sb.append(" 眼睛到摄像头的距离");
                    break;
                case 22:
                    sb.append(" 虹膜遮挡的估计百分比");
                    break;
                case 23:
                    sb.append(" LED 反射光斑的中心坐标X");
                    break;
                case 24:
                    sb.append(" LED 反射光斑的中心坐标Y");
                    break;
                case 25:
                    sb.append(" 下脸皮遮挡估计百分比");
                    break;
                case 26:
                    sb.append(" 反光区遮挡估计百分比");
                    break;
                default:
                    break;
            }

            // Index 14 is the only value followed by a line break, so the right-eye values start
            // on a new line; every value has a space on each side.
            if (y == 14)
                sb.append(" " + eyeInfo[y] + " \n");
            else sb.append(" " + eyeInfo[y] + " ");
        }
    }


}
