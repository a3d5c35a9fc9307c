/*
 * Offers file helpers: a recursive size sum over a file or directory tree, a readable K/M form of
 * that size, and a channel-based copy that reports success as a boolean. It also keeps home and
 * temp directories on external storage, each created on first use and then cached, with temp
 * nested inside home.
 */
package plb.pailebao.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

public class FileUtil {
		private static File homeDir = null;
		private static File tmpDir = null;
		
		/**
		 * Adds up the byte length of every regular file under the path. A missing path, or a
		 * directory whose listFiles returns null, adds 0.
		 */
		public static double getDirSize(File file) {
			double dirSize=0;
			if (file.exists()) {
			  if (file.isDirectory()) {
			    File[] children = file.listFiles();
			    if (children != null)
			      for (File f : children)  
			      	dirSize += getDirSize(f);  
			    }  else{  
			        dirSize += file.length();  
			    }  
			}
			return dirSize;
		}
		
		public static String getDirSizeStr(File file) {
			DecimalFormat df = new DecimalFormat("#0.00"); 
			double size = getDirSize(file);
			// Sizes over 1024 bytes and below 1 MiB print in K, so 1536 gives "1.50K". 1 MiB or
			// more prints in M, so 3145728 gives "3.00M". Anything up to and including 1024 bytes
			// falls through to "0.00K".
			if(size>1024&&size<1024*1024)
				return df.format(size/1024)+"K";
			else if(size>=1024*1024)
				return df.format(size/1024/1024)+"M";
			else 
				return "0.00K"; 
		}
		
		public static boolean copyTo(File src,File target){
			FileInputStream in = null;
		    FileOutputStream out = null;
		    FileChannel inChannel = null;
		    FileChannel outChannel = null;
		    boolean copied=false;
		        try {
					in = new FileInputStream(src);
					// FileOutputStream creates the target, or truncates it if it already exists.
					out = new FileOutputStream(target);
		            inChannel = in.getChannel();
		            outChannel = out.getChannel();
		            // Copies the whole source from offset 0 in one transfer. copied turns true only if
		            // no IOException was thrown before this point.
		            inChannel.transferTo(0, inChannel.size(), outChannel);
		            copied=true;
		        } catch (IOException e) {
		            e.printStackTrace();
		        } finally {
		            try {
		                if(in != null)
		                    in.close();
		                if(inChannel != null)
		                	inChannel.close();
		                if(out != null)
		                    out.close();
		                if(outChannel != null)
		                	outChannel.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		                // a failed close counts as a failed copy
		                return false;
		            }
		        }
		        return copied;
		}
		/**
		 * 获取软件存放的HOME目录
		 */
		public static File getHomeDir(){
			// The path is built once and cached in the static field. Only the exists check and
			// mkdirs repeat on each call, so a directory deleted later is made again.
			if(homeDir == null){
				homeDir = new File(Environment.getExternalStorageDirectory(),"/Pailabao");
			}
			if(!homeDir.exists()){
				homeDir.mkdirs();
			}
			return homeDir ;
		}
		
		public static String getTmpDir(){
			if(tmpDir==null){
				// Resolves under getHomeDir, so the first call also fixes and caches homeDir.
				tmpDir = new File(getHomeDir(), "temp");
			}
			if(!tmpDir.exists()){
				tmpDir.mkdirs();
			}
			return tmpDir.getPath();
		}
}
