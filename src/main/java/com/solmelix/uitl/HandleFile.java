/*
 * Groups file helpers over external storage. The constructor makes the NPCPanda folders, the image
 * methods write into and resolve names against the SDFIREDIR folder, and paired append and read
 * methods keep text under Android/data/<package>/new and /card. getinstance builds a fresh object
 * on each call, so every call re-checks storage and re-creates missing folders. The remaining
 * methods are string helpers: reading assets, testing for repeated characters, and turning
 * single-quoted text with unquoted keys into JSON.
 */
package com.solmelix.uitl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * 对文件的操作类
 *
 */
public class HandleFile {

	/**
	 * Overwritten by every getinstance call; nothing here reads it back.
	 */
	public static HandleFile handlefile = null;

	/**
	 * Set even when storage is not mounted, and always ending in a slash so the relative folder
	 * names in Constants can be appended.
	 */
	public String SDPath = Environment.getExternalStorageDirectory() + "/";

	// 每次调用都会创建新的实例
	public static HandleFile getinstance(){
		handlefile = new HandleFile();
		return handlefile;
	}

	
	public HandleFile() {
		if (isSdCard()) {
			SDPath = Environment.getExternalStorageDirectory() + "/";
			createSDDir(Constants.SDFIREDIR);
			createSDDir(Constants.Sd_File_Apk);
		}
	}

	public boolean isSdCard(){
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so read-only media report false.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			return true;
		}else{
			return false;
		}
	}


	public File createSDDir(String dirName) {
		File dir = new File(SDPath + dirName);
		if (dir.exists()) {
			Log.i("aa", "true====" + SDPath + dirName);
		} else {
			// mkdirs also creates missing parents; its result is only logged, so the returned File
			// may name a folder that does not exist.
			boolean is = dir.mkdirs();
			Log.i("aa", is + "====" + SDPath + dirName);
		}
		return dir;
	}


	/**
	 * Copies the stream in 1024-byte chunks into a file named by url under the SDFIREDIR folder,
	 * and closes both streams in every case; after an IOException the returned file may hold a
	 * partial copy.
	 */
	public File inputSD(int orderPosition,String url,InputStream mInputStream) {
		File file = null;
		
		OutputStream outputStream = null;
		try {
			file = createSDImageFile(url);
			outputStream = new FileOutputStream(file);
			int i = 0;
			byte buffer[] = new byte[1024];
			while ((i = mInputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, i);
			}
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return file;
	}


	public File createSDImageFile(String fileName) throws IOException {
		File file = null;
		
		try {
			 // The name is appended right after the folder with no separator, so 2codebitmap.png
			 // becomes <storage>/NPCPanda/file2codebitmap.png, while a name starting with a slash
			 // lands inside the folder.
			 file = new File(Environment.getExternalStorageDirectory() + "/"+Constants.SDFIREDIR + fileName);
			 if(!file.exists()){
				 file.createNewFile(); 
			 }
		} catch (Exception e) {
		}
		
		// Any exception is swallowed, so the returned File can point to a file that was not
		// created.
		return file;
	}

	
	/**
	 * 返回图片是否存在的boolean
	 * 
	 * @return
	 */
	public boolean isImageExist(String imagetag) {
		// Null, empty and the literal text null all count as no image.
		if (imagetag == null||imagetag.equals("")||imagetag.equals("null")) {
			return false;
		}
		
		File file = null;
		// A tag containing the folder name is taken as a full path; any other tag is resolved the
		// same way createSDImageFile builds names.
		if (imagetag.contains(Constants.SDFIREDIR)) {
			file = new File(imagetag);
		} else {
			 file = new File(Environment.getExternalStorageDirectory()
					+ "/"+Constants.SDFIREDIR + imagetag);
		
		}
		return file.exists();
	}
	
	public void DeleteFile(String filepath){
		File file = new File(filepath);
		if(file!=null&&file.exists()){
			file.delete();
		}
	}

	/**
	 * 得到 图片本地充全路径
	 * 
	 * @return
	 */
	public String Getimagepath(String imagetag) {
		File file = null;
		// Same resolution rule as isImageExist but without its null checks, so a null tag throws
		// NullPointerException.
		if (!imagetag.contains(Constants.SDFIREDIR)) {
			 file = new File(Environment.getExternalStorageDirectory()
						+ "/"+Constants.SDFIREDIR + imagetag);
		} else {
			file = new File(imagetag);
		}
		return file.getAbsolutePath();
	}
	
	
	public String filepath(String imagetag) {
			
		 return Environment.getExternalStorageDirectory()
						+ "/"+Constants.SDFIREDIR + imagetag;
	}

	
	/**
	 * 将2维码的Bitmap写入png文件
	 * 
	 * @param bitmap
	 * @return
	 */
	public  String storeImageToFile(Bitmap bitmap) {
		if (bitmap != null) {
			File file = null;
			int count =15;
			// Repeats while the file is still missing, for at most 15 attempts.
			do{
				try {
					file =createSDImageFile("2codebitmap.png");
				}catch (IOException e) {
					e.printStackTrace();
				}
				count--;
			}while(file.exists()==false&&count>0);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] data = baos.toByteArray();
			// 写会文件
			RandomAccessFile ra = null;
			try {
				ra = new RandomAccessFile(file, "rw");
				ra.write(data);
				// An earlier, bigger image leaves its tail after data unless the file is cut here.
				ra.setLength(data.length);
			} catch (Exception e) {
				// A failed write closes the file and returns null instead of a path.
				try {
					if (ra != null) {
						ra.close();
					}
				} catch (IOException e1) {
				}
				return null;
			}
			// Close failures on the success path are ignored and the path is still returned.
			try {
				baos.close();
				ra.close();
			} catch (IOException e) {
			}
			return file.getAbsolutePath();
		}else{
			return null;
		}
	}
	
	/**
	 * 截图
	 * 
	 * @param pActivity
	 * @return
	 */
	public  Bitmap TakeScreenShot(Activity pActivity) {
		// 获取Activity显示的view
		View view = pActivity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();
		// 获取状态栏高度
		Rect frame = new Rect();
		pActivity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// Crop example: with a display 1920 pixels tall and frame.top of 72, the result starts at
		// row 72 and is 1848 pixels tall.
		int statusBarHeight = frame.top;
		System.out.println(statusBarHeight);
		// 获取屏幕长和高
		int width = pActivity.getWindowManager().getDefaultDisplay().getWidth();
		int height = pActivity.getWindowManager().getDefaultDisplay()
				.getHeight();
		// 去掉标题栏
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
				- statusBarHeight);
		// 返回bitmap
		view.destroyDrawingCache();
		return b;
	}

	/**
	 * 保存到本地
	 * 
	 * @param b
	 * @param strFileName
	 */
	public void SaveHostSreecn(Bitmap b, String strFileName) {
		if (b != null) {
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(strFileName);
				if (fos != null) {
					b.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// b is recycled even when writing fails, so callers must not draw or reuse it
			// afterwards.
			b.recycle();
		}
	}

	
	public String getFromAssertstring(String filename,Activity act){
		  String Result = "";
	      try {
	            InputStreamReader inputReader = new InputStreamReader(act.getResources().getAssets().open(filename));
	             BufferedReader bufReader = new BufferedReader(inputReader);
	             String line="";
	             while((line = bufReader.readLine()) != null){
	                  // Lines are joined with no newline, and a read error returns whatever was
	                  // read so far, or an empty string.
	                  Result += line;
	             }
	             bufReader.close();
	             inputReader.close();
	          } catch (IOException e) {
	             e.printStackTrace();
	         }
		return Result;
	}
	
	
	public  void decodefilecache(Activity act,String content,String tag) {
		String packageName = act.getPackageName();
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			try{
				File SDFile = Environment.getExternalStorageDirectory();
				File filedir = new File(SDFile.getAbsolutePath()+"/Android/data/" + packageName + "/new");
				if(!filedir.exists()){
					filedir.mkdirs();
				}
				File myFile =new File(filedir + File.separator + tag);
				if(!myFile.exists()) {
					myFile.createNewFile();
				}
				// Append mode makes each call add content after earlier ones with no separator,
				// and readnewfile returns that concatenation; getBytes uses the platform default
				// charset, which is UTF-8 on Android, matching the reader.
				FileOutputStream outputStream = new FileOutputStream(myFile,true);
				outputStream.write(content.getBytes());
				outputStream.close();
			}catch(Exception e){
				// Errors are dropped without printing, and nothing is written when storage is not
				// mounted.
				e.getStackTrace();
			}		
		}
	}
	
	
	public boolean isfileexsit(Activity act,String filetag){
		if (filetag == null||filetag.equals("")||filetag.equals("null")) {
			return false;
		}
		// Checks the same path decodefilecache writes to, after the same null and empty checks as
		// isImageExist.
		File file = new File(Environment.getExternalStorageDirectory() +"/Android/data/" + act.getPackageName() + "/new/"+filetag);
		return  file.exists();
	}

	/**
	 * Reads the file as UTF-8 and joins lines with no separator. A file that is missing or cannot
	 * be opened reads as "", as nothing has been appended to it yet.
	 */
	public String readnewfile(Activity act,String flietag){
		StringBuffer ext = null;
		File fileReader  = new File(Environment.getExternalStorageDirectory()+"/Android/data/"+act.getPackageName() + "/new/"+flietag);
		try { 
		    InputStreamReader read = new InputStreamReader ( 
		    new FileInputStream(fileReader),"utf-8"); 
		        BufferedReader in = new BufferedReader(read); 
		        ext = new StringBuffer();
		       String content = "";
		        while((content=in.readLine())!=null){ 
		        	ext.append(content);
		         } 
		      read.close(); 
		      Log.i("aa", ext.toString());
		    } catch (UnsupportedEncodingException e1) { 
		       e1.printStackTrace();
		     } catch (Exception e) {
		    	 e.printStackTrace();
		     } 
		return ext == null ? "" : ext.toString();
	}
	

	/**
	 * Only ever assigned false, so MacherStr's fallback result is always false.
	 */
	private boolean ischar = false;

	/**
	 * Returns true as soon as two neighbouring characters differ: aab gives true, aaa gives false,
	 * and a single character, null or empty input gives false.
	 */
	public boolean MacherStr(String inputstr){
		if(null==inputstr||inputstr.equals("")){
			return ischar;
		}
		int inputstrlen = inputstr.length();
		for(int i=0;i+1<inputstrlen;i++){
			char charone = inputstr.charAt(i);
			char chartwe =inputstr.charAt(i+1);
			if(charone==chartwe){
				ischar = false;
			}else{
				return true;
			}
		}
		return ischar;
	}
	

	
	public  void writecardinfo(Context act,String textname,String cardinfo) {
		String packageName = act.getPackageName();
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			try{
				File SDFile = Environment.getExternalStorageDirectory();
				File filedir = new File(SDFile.getAbsolutePath()+"/Android/data/" + packageName + "/card");
				if(!filedir.exists()){
					filedir.mkdirs();
				}
				File myFile =new File(filedir + File.separator + textname);
				if(!myFile.exists()) {
					myFile.createNewFile();
				}
				// Same append rule as decodefilecache, but under the card folder and accepting any
				// Context.
				FileOutputStream outputStream = new FileOutputStream(myFile,true);
				outputStream.write(cardinfo.getBytes());
				outputStream.close();
			}catch(Exception e){
				e.getStackTrace();
			}		
		}
	}
	
	public String readCardinfo(Activity act,String flietag){
		StringBuffer ext = null;
		// Reads the file writecardinfo appends to, giving the same empty-string result on a
		// missing file as readnewfile.
		File fileReader  = new File(Environment.getExternalStorageDirectory()+"/Android/data/"+act.getPackageName() + "/card/"+flietag);
		try { 
		    InputStreamReader read = new InputStreamReader ( 
		    new FileInputStream(fileReader),"utf-8"); 
		        BufferedReader in = new BufferedReader(read); 
		        ext = new StringBuffer();
		       String content = "";
		        while((content=in.readLine())!=null){ 
		        	ext.append(content);
		         } 
		      read.close(); 
		    } catch (UnsupportedEncodingException e1) { 
		       e1.printStackTrace();
		     } catch (Exception e) {
		    	 e.printStackTrace();
		     } 
		return ext == null ? "" : ext.toString();
	}
	
	
   /**
    * 将JSON数组的格式刷填充
    * @param jcparray 例如[{text:'Good morning.',accent:'en'},{text:'早上好。 ',accent:'zh-CN'}]
    * @return
    */
	public String JarraychangeJson(String jcparray,String key){
		// Example: key text: gives Nkey text, and every occurrence of text: becomes "text":,
		// including any inside values.
		String Nkey = key.replace(":", "");
		return jcparray.replace(key,"\""+Nkey+"\":");
	}
	
	/**
	 * 将JCP 的单引号专成双引号
	 * @param jcparray
	 * @return
	 */
	public String JscpchangeJson(String jcparray){
		// Run after JarraychangeJson, it turns {"text":'Hi'} into {"text":"Hi"}; apostrophes
		// inside values are swapped too.
		return jcparray.replace("'", "\"");
	}
	
	
	public static String inputStream2String(InputStream in) throws IOException {

	    ByteArrayOutputStream out = new ByteArrayOutputStream();

	    int i;

	    // Reads one byte at a time, leaves the stream open, and decodes with the platform default
	    // charset in toString.
	    while ((i = in.read()) != -1) {

	        out.write(i);

	    }

	    return out.toString();

	}
	
	
}
