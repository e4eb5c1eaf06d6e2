/*
 * Renders strings into Android bitmaps with ZXing: a square QR code with the launcher icon laid
 * over it, and a CODE_128 barcode. Both turn the encoder's BitMatrix into an ARGB pixel array. Set
 * modules become opaque black and all others opaque white, indexed row by row as y * width + x.
 */
package com.oblerio.yixin.core.date;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.YixinApplication;

import java.util.Hashtable;

public class QrCodeGenerator {
	
	/**
	 * Used only by createBarcodeBitmap; the QR path passes QR_CODE explicitly.
	 */
	private static com.google.zxing.BarcodeFormat barcodeFormat = com.google.zxing.BarcodeFormat.CODE_128;
	
	//生成带logo的二维码图片
	public static Bitmap createQrCodeBitmap(String content, int widthPix) {
		// Null or empty content returns null before any encoding takes place.
		if (content == null || "".equals(content) || content.length() < 1) {
            return null;
        }
		Hashtable<com.google.zxing.EncodeHintType, String> hst = new Hashtable<com.google.zxing.EncodeHintType, String>();  
        // The UTF-8 hint makes non-ASCII text, such as Chinese, encode as UTF-8 bytes.
        hst.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8");
        
        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE , widthPix, widthPix, hst);
            // The array is sized from widthPix rather than from the matrix, so only the top-left
            // widthPix square is read. A widthPix of 300 gives 90000 pixels.
            int[] pixels = new int[widthPix * widthPix];
            for (int y = 0; y < widthPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * widthPix + x] = 0xff000000;
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }
                }
            }
            
            Bitmap bitmap = Bitmap.createBitmap(widthPix, widthPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, widthPix);
            if(bitmap != null){
            	Drawable logo = YixinApplication.instance.getResources().getDrawable(R.drawable.ic_launcher);
	            float ratio = 0.667F;
	            // The launcher icon is scaled by a ratio of 0.667 before BitmapUtils lays it over
	            // the code.
	            Bitmap bitmapLogo = BitmapUtils.scaleBitmapByRatio(BitmapUtils.extractBitmap(logo), ratio, true);
	            Bitmap finalBitmap = BitmapUtils.overlayBitmap(bitmap, bitmapLogo);
	            return finalBitmap;
            }
            
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
		return null;
	}
	
	//生成条形码图片
	public static Bitmap createBarcodeBitmap(String contents, int desiredWidth, int desiredHeight) {
		
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result = null;
		try {
			// No hints are passed here. The matrix can be wider than desiredWidth, so the bitmap
			// is sized from the result rather than from the request.
			result = writer.encode(contents, barcodeFormat, desiredWidth, desiredHeight);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	    int width = result.getWidth();
	    int height = result.getHeight();
	    int[] pixels = new int[width * height];
	    for (int y = 0; y < height; y++) {
	      int offset = y * width;
	      for (int x = 0; x < width; x++) {
	    	  pixels[offset + x] = result.get(x, y) ? 0xff000000 : 0xffffffff;
	      }
	    }
	 
	    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	    return bitmap;
	}
}
