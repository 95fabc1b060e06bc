/*
 * Static helpers used across the app. They resolve and create folders under a fixed directory on
 * external storage, write bitmaps there as JPEG, and format numbers, badge counts and times of day
 * for display. They also turn bracketed tokens in text into inline emoji images. The base folder
 * path is computed once in the static block; getFileDir appends a subfolder to it and returns null
 * when external storage is not mounted, so callers must check. getEmojiStr builds the shared
 * emojiMap on its first call from the resource named by emojiResId, so emojiResId must be set
 * before then; changing it later does not rebuild the map.
 */
package com.mivaza.wai;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileInfo {
    public static String fileDir = null;
    /**
     * Read only by the static block, which runs once at class load, so reassigning this later
     * leaves fileDir unchanged.
     */
    public static String MY_DIR = "/waiyidian/";
    
    /**
     * Matches the shortest run of non-whitespace between square brackets, e.g. "[smile]" in
     * "hi[smile]there"; a space inside the brackets prevents a match.
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
    /**
     * Maps each bracketed token to a 1-based index; filled on the first getEmojiStr call and kept
     * for the life of the process.
     */
    public static Map<String, Integer> emojiMap = null;
    /**
     * String resource id of the comma-separated emoji list; comparing it with R.string.wx_emojis
     * selects the drawable prefix, the crop and the scale in getEmojiStr.
     */
    public static int emojiResId;

    // 文件路径schema
    public static final String FILE_SCHEMA = "file:///";

    static {
        fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + MY_DIR;
    }
 
    /**
     * 获取文件保存的目录，无SD卡时返回null
     * String _subDir: 子目录名称
     */
    public static String getFileDir(String _subDir) {
        String myFileDir = null;
        // The path is built and the folders created only while storage is mounted; otherwise the
        // method returns null.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            myFileDir = fileDir + _subDir + "/";
            File file = new File(myFileDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return myFileDir;
    }

    /**
     * 获取文件保存的目录
     */
    public static String getFileDir() {
        // An empty subfolder yields fileDir plus one more slash, so the result ends in a double
        // slash.
        return getFileDir("");
    }

    /**
     * 用户头像存储目录
     * @return
     */
    public static String getAvatarPath() {
        return getFileDir("avatar");
    }
    
    /**
     * 将图片以JPEG格式保存至指定路径
     * @param path
     * @param mBitmap
     */
    public static boolean saveBitmap(String path, Bitmap mBitmap) {
        File f = new File(path);
        try {
            // createNewFile returns false, without error, when the file already exists, and the
            // stream then overwrites it; any IOException, such as a missing parent folder, makes
            // the method return false.
            f.createNewFile();
            try (FileOutputStream fOut = new FileOutputStream(f)) {
                // Quality 100 is the highest JPEG quality; compress's own result is returned, and
                // try-with-resources closes the stream after the flush.
                boolean saved = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                return saved;
            }
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 红点数字
     * @param rednum
     */
    public static String getRedNumStr(int rednum) {
        // Badge text: zero or negative gives an empty string, 1 to 99 the number itself, 100 or
        // more an ellipsis, e.g. 150 gives "...".
        if (rednum > 99) {
            return "...";
        } else if (rednum <= 0) {
            return "";
        } else {
            return rednum + "";
        }
    }
    
    /**
     * 精确到两位小数
     * @param val
     * @return
     */
    public static String getFixedTwo(String val) {
    	// Non-numeric text comes back unchanged; numeric text is parsed and formatted to two
    	// decimals, e.g. "3.456" gives "3.46" and "5" gives "5.00".
    	if (isNum(val)) {
	    	DecimalFormat df = new DecimalFormat("0.00");
	    	val = df.format(Double.parseDouble(val));
    	}
    	return val;
    }

    /**
     * Goes through the float's string form, so a value printed in exponent form, such as 1.0E10,
     * fails isNum and is returned as that string.
     */
    public static String getFixedTwo(float val) {
    	return getFixedTwo(val + "");
    }
    
    /**
     * 字符串是否为数字
     * @param str
     * @return
     */
    public static boolean isNum(String str) {
    	// Accepts an optional sign, then digits with an optional fraction or a bare fraction like
    	// ".5"; "5." and the empty string are rejected, and null throws.
    	return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$");
    }
    
    /**
     * 设置千分位分割符
     * @param val：字符串串值
     */
    public static String getSepMoney(String val) {
    	// Without a decimal point ".00" is appended before parsing; the default-locale
    	// NumberFormat then groups thousands and drops zero fractions, e.g. "1234567" gives
    	// "1,234,567" in an English locale.
    	if (val.indexOf(".") == -1) {
    		val = val + ".00";
    	} else if (val.matches("\\D\\d$")) {
    		val = val + "0";
    	}
		NumberFormat nf = NumberFormat.getInstance();
		return nf.format(Double.parseDouble(val));
    }
    
    /**
     * Buckets an hour of 0 to 23: below 6, 6 to 11, exactly 12, 13 to 17, and 18 or later each get
     * their own label.
     */
    public static String getPeriod(int hour) {
        String period;
        if (hour < 6) {
          period = "凌晨";
        } else if (hour < 12) {
          period = "早上";
        } else if (hour < 13) {
          period = "中午";
        } else if (hour < 18) {
          period = "下午";
        } else {
          period = "晚上";
        }
        return period;
    }
    
    public static String getRelTime(long time) {
    	String s;
    	// Zero means no time and yields an empty string; otherwise the period label precedes the
    	// 24-hour clock, e.g. 14:05 local time gives the afternoon label then "14:05".
    	if (time == 0) {
    		s = "";
    	} else {
	        SimpleDateFormat fm = new SimpleDateFormat("HH:mm");
	        Calendar cal = Calendar.getInstance();
	        cal.setTimeInMillis(time);
	        int hour = cal.get(Calendar.HOUR_OF_DAY);
	    	s = getPeriod(hour) + fm.format(cal.getTime());
    	}
    	return s;
    }
    
    /**
     * 返回带表情的文字
     * @param mContext
     * @param message
     * @return
     */
    public static CharSequence getEmojiStr(Context mContext, String message) {
    	// Uses 0.63 as the default scale for each emoji bitmap.
    	return getEmojiStr(mContext, message, 0.63f);
    }
    public static CharSequence getEmojiStr(Context mContext, String message, float scale) {
        Resources res = mContext.getResources();
        String packageName = mContext.getPackageName();
        boolean isWeixin = R.string.wx_emojis == emojiResId;
        // Indices follow the order of the resource list, starting at 1, and the two voice tokens
        // take the next two; a duplicate entry keeps its later index.
        if (FileInfo.emojiMap == null) {
        	String[] emojisAll = res.getString(emojiResId).split(",");
        	FileInfo.emojiMap = new HashMap<String, Integer>();
        	int i = 0;
        	for (String txt : emojisAll) {
        		FileInfo.emojiMap.put("[" + txt + "]", ++i);
        	}
        	FileInfo.emojiMap.put("[语音左]", ++i);
        	FileInfo.emojiMap.put("[语音右]", ++i);
        }
        String hackTxt = null;
        // A message that both starts and ends with a bracket gets one trailing space before spans
        // are set.
        if (message.startsWith("[") && message.endsWith("]")) {
        	hackTxt = message + " ";
        } else {
            hackTxt = message;
        }
        SpannableString value = SpannableString.valueOf(hackTxt);
        // Non-wx sets are drawn 0.1 smaller, e.g. 0.63 becomes about 0.53.
        if (!isWeixin) {
        	scale -= 0.1;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Matcher matcher = EMOTION_URL.matcher(value);
        while (matcher.find())
          {
            String emoji = matcher.group(0);
            int start = matcher.start();
            int end = matcher.end();
            // Only a match shorter than 8 characters, brackets included, that is in the map is
            // replaced; its index picks the drawable "emoji_N" or "ali_emoji_N", so the third list
            // entry uses emoji_3. A null bitmap leaves the text as it is.
            if (end - start < 8 && emojiMap.containsKey(emoji)) {
              int face = emojiMap.get(emoji);
              String pre = isWeixin ? "emoji_" : "ali_emoji_";
              int resId = res.getIdentifier(pre + face, "drawable", packageName);
              Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
              if (bitmap != null) {
            	  int rawHeigh = bitmap.getHeight();
            	  if (isWeixin) {
            		  rawHeigh -= 12;
            	  }
                  int rawWidth = bitmap.getWidth();
                  // For the wx set the source area starts 5 rows down and is 12 rows shorter than
                  // the bitmap; the matrix then scales it, with filtering on.
                  Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, isWeixin ? 5 : 0, rawWidth, rawHeigh, matrix, true);
                  ImageSpan imageSpan = new ImageSpan(mContext, newBitmap, ImageSpan.ALIGN_BASELINE);
                  // With exclusive-exclusive spans, text typed right at either edge is not drawn
                  // into the image.
                  value.setSpan(imageSpan, start, end, 
                          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              }
            }
          }
          return value;
    }

    /**
    * 截取view并保存至filePath，返回截图宽度，无截图时返回0
    */    
   @SuppressWarnings("deprecation")
	public static int getScreenShot(View view, String filePath) {
  	 int width = 0;
  	 // A null drawing cache returns 0, and so does a failed save, so a nonzero result means the
  	 // file was written.
  	 view.setDrawingCacheEnabled(true);
  	 view.buildDrawingCache();
  	 Bitmap bitmap = view.getDrawingCache();
  	  if (bitmap == null) {
  		  return 0;
  		}
  	 width = bitmap.getWidth();
  	 return saveBitmap(filePath, bitmap) ? width : 0;
  }


}
