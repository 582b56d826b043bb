/*
 * Decodes an image file into a Bitmap that is scaled down toward a target size. readBitmapAutoSize
 * first calls setBitmapOption, which reads only the image bounds to pick a sample size and the
 * RGB_565 format. It then decodes the file through a buffered stream with those options. Any
 * failure is printed and gives null.
 */
package com.valriro.zhaoshawang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

public class BitmapImageUtil {
	//自己控制放缩比例
	 public Bitmap readBitmapAutoSize(String filePath, int outWidth, int outHeight) {
         Bitmap bitmap = null; 
         FileInputStream fs = null; 
         BufferedInputStream bs = null; 
         try { 
                 fs = new FileInputStream(filePath); 
                 bs = new BufferedInputStream(fs); 
                 BitmapFactory.Options options = setBitmapOption(filePath, outWidth, outHeight); 
                 bitmap = BitmapFactory.decodeStream(bs, null, options); 
                 
         }catch(Exception e) { 
                 e.printStackTrace();    
         }finally { 
                 try {
					bs.close();
					 fs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
         } 
         return bitmap; 
 }

 private BitmapFactory.Options setBitmapOption(String file,int width,int height) { 
         BitmapFactory.Options opt = new BitmapFactory.Options(); 
         opt.inJustDecodeBounds = true; 
         BitmapFactory.decodeFile(file, opt); 
         
         int outWidth = opt.outWidth; 
         int outHeight = opt.outHeight; 
         opt.inDither = false; 
         opt.inPreferredConfig = Bitmap.Config.RGB_565; 
         //根据目标大小和图片大小计算出缩放比例 
         opt.inSampleSize = 1; 
         if(outWidth != 0 && outHeight != 0 && width != 0 && height != 0) { 
                 // The two integer ratios are averaged, so a 1600x1200 image aimed at 400x300
                 // gives (4+4)/2 = 4, a quarter of each side. A result of 0, from an image smaller
                 // than the target, decodes at full size, because BitmapFactory treats values
                 // below 1 as 1.
                 opt.inSampleSize = (outWidth/width+outHeight/height)/2; 
         } 
         // This is reset so the returned options decode pixels rather than bounds only.
         opt.inJustDecodeBounds = false; 
         return opt; 
 }
}
