/*
 * Static, stateless helpers for dp and pixel conversion, copying a content Uri into a local file,
 * reading a media path, and UTF-8 URL and Base64 coding. Most of them catch their own exceptions
 * and return a fallback instead of throwing: zero, an empty string or the input unchanged.
 */
package co.kr.welbevik.hey;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class MatrixConvertUtil
{
	/**
	 * Divides by densityDpi/160, so 300 px at 480 dpi gives 300 / 3 = 100 dp. The result is cast
	 * to int first, so 10 px at 480 dpi gives 3.0, not 3.33. If reading the metrics throws, it
	 * returns 0.
	 */
	public static float dpFromPx(final Context context, final float px)
	{
		float dp = 0F;
		
		try
		{
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			dp = (px / (metrics.densityDpi / 160f));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return (int)dp;
	}

	/**
	 * Converts the other way through the platform, with no truncation, so 100 dp at 480 dpi gives
	 * 300.0 px.
	 */
	public static float pxFromDp(final Context context, final float dp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	public static String getRealPathFromURI(Context context, Uri contentUri)
	{
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}
	
	/**
	 * Copies the bytes behind contentUri into a file at filePath through the content resolver and
	 * returns that File. If opening or copying fails, the error is only printed and the same File
	 * object is still returned.
	 */
	public static File getFileFromURI(Context context, Uri contentUri, String filePath)
	{
		File file = null;
		FileOutputStream output = null;
		InputStream in = null;

		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		cursor.close();

		try
		{
			file = new File(filePath);
			in = context.getContentResolver().openInputStream(contentUri);
			output = new FileOutputStream(file);
			copyStream(in, output);
			output.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (output != null)
				{
					output.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Moves data in 1024-byte chunks until read returns -1. Any exception ends the copy quietly,
	 * and neither stream is closed here, so the caller owns both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
	{
		try
		{
			byte[] buffer = new byte[1024];
			int bytesRead;
			while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1)
			{
				output.write(buffer, 0, bytesRead);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public static String getUrlEncodingUTF8(String string)
	{
		String stringEncode = "";
		try 
		{
			stringEncode = URLEncoder.encode(string, "utf-8");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return stringEncode;
	}

	public static String getUrlDecodingUTF8(String string)
	{
		String stringDecode = "";
		try 
		{
			stringDecode = URLDecoder.decode(string, "utf-8");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return stringDecode;
	}
	
	/**
	 * On failure the input string itself is returned. For example, "hi" encodes to "aGk=", with no
	 * line breaks because of NO_WRAP.
	 */
	public static String getBase64encode(String str) 
	{
		String strEncoded = str;
		try 
		{
			byte[] base64Bytes = Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP).getBytes();
			strEncoded = new String(base64Bytes);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return strEncoded;
	}

	/**
	 * Input that is not valid Base64 makes decode throw, and the input is then returned as it was.
	 */
	public static String getBase64decode(String str)
	{
		byte[] base64Bytes;
		String strDecoded = str;
		try 
		{
			base64Bytes = Base64.decode(str, Base64.NO_WRAP);
		    strDecoded = new String(base64Bytes,"UTF-8");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return strDecoded;
	}

}
