/*
 * Decides the video resolution cap and decoder kind for the running device, and builds and parses
 * the streaming URLs that carry a channel, an action and a time window. getVideoSizeLimit first
 * tries the device list in an API response and, if no entry matches, falls back to fixed checks on
 * model, board, screen size and CPU features. Either path stores the decoder choice in a static
 * field that getSuitableDecoderType reads later. The URL format and parse methods share the
 * 14-digit UTC time form, so a time written by formatStreamingTime reads back through
 * parseStreamingTime.
 */
package net.evvotec.lib.media.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.androidquery.util.XmlDom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.evvotec.lib.media.FrameworkManager;

public class StreamUtils {

	/**
	 * A cap of 0 means no cap at all, and -1 means no decision could be made; the other values are
	 * pixel counts of the shorter video side.
	 */
	public static final int VIDEO_SIZE_UNLIMIT = 0;
	public static final int VIDEO_SIZE_LIMIT_UNKNOWN = -1;
	public static final int VIDEO_SIZE_LIMIT_1080P = 1080;
	public static final int VIDEO_SIZE_LIMIT_720P = 720;
	public static final int VIDEO_SIZE_LIMIT_540P = 540;
	public static final int VIDEO_SIZE_LIMIT_480P = 480;
	public static final int VIDEO_SIZE_LIMIT_360P = 360;
	public static final int VIDEO_SIZE_LIMIT_240P = 240;
	
	public static final String FORMAT_STREAMING_DATETIME = "yyyyMMddHHmmss";
	
	/**
	 * Shared by all callers; it stays -1 until a size-limit call sets it, and each later call
	 * overwrites it.
	 */
	private static int suitableDecoderType = -1;
	public static final int 	DECODER_TYPE_SW		= 1;
	public static final int 	DECODER_TYPE_HW		= 0;
	public static final int 	DECODER_TYPE_UNKNOWN= -1;
	
	/**
	 * Returns a limit only for the first phone_item whose lower-cased, trimmed model_no occurs
	 * inside Build.MODEL. Both phone_list and phone_item tags must exist, or the method returns -1
	 * without touching the decoder type.
	 */
	private static int matchDeviceCapability(XmlDom pApiResponse) {
		
		if (pApiResponse != null && !pApiResponse.tags("phone_list").isEmpty() && !pApiResponse.tags("phone_item").isEmpty()) {
			
			String modelStr = Build.MODEL.toLowerCase(Locale.US); 
			String hardwareStr = Build.HARDWARE.toLowerCase(Locale.US); 
			boolean isMatch = false;
			List<XmlDom> phoneItems = pApiResponse.tags("phone_item");
			for (XmlDom xdItem : phoneItems) {
				
				String modelNo = xdItem.text("model_no").toLowerCase(Locale.US).trim();
				String decoder = xdItem.text("decoder").trim();
				String maxResolution = xdItem.text("max_resolution").trim();
				
				Log.i("Device", "Build.MODEL = "+modelStr);
				Log.i("Device", "Build.HARDWARE = "+hardwareStr);
				
				// An empty model_no is skipped, since every model string contains the empty string
				// and would match it.
				if (!modelNo.isEmpty() && modelStr.contains(modelNo)) {
					
					isMatch = true;
					// Only the exact trimmed text "HW" picks the hardware decoder; "hw" or any
					// other value picks software.
					suitableDecoderType = decoder.equals("HW") ? DECODER_TYPE_HW : DECODER_TYPE_SW;
					Log.i("Device", "Model Matched, Suitable Decoder Type = "+decoder);
					try { 
						// Example: "720" returns 720, and "1080" or "2160" returns 0 (unlimited).
						// Text that is not a number returns -1, but the decoder type set above is
						// kept.
						int limit = Integer.parseInt(maxResolution);
						if (limit >= VIDEO_SIZE_LIMIT_1080P) {
							Log.i("Device", "VideoSize Limit = unlimited");
							return VIDEO_SIZE_UNLIMIT;
						} else {
							Log.i("Device", "VideoSize Limit = "+limit);
							return limit;
						}
					} catch (Exception ex) { 
						return VIDEO_SIZE_LIMIT_UNKNOWN;
					}
				}
			}
			
			if (!isMatch) {
				Log.i("Device", "Model Not Match with Capability List");
			}
			
		}
		
		return VIDEO_SIZE_LIMIT_UNKNOWN;
	}
	
	/**
	 * Returns -1 only when the capability list gives no answer and no app context exists. In that
	 * case the decoder type is left unchanged.
	 */
	public static int getVideoSizeLimit(XmlDom pApiResponse) {
		
        int mtk = 0;
        
        int resultVal = VIDEO_SIZE_LIMIT_UNKNOWN;
        
        // from match device capability
        if ( (resultVal = matchDeviceCapability(pApiResponse)) != VIDEO_SIZE_LIMIT_UNKNOWN ) {
        	return resultVal;
        }
        
        if (FrameworkManager.getAppContext() == null) { return VIDEO_SIZE_LIMIT_UNKNOWN; }
        
        // The shorter screen side drives the size rules; for example a 720x1280 screen gives
        // minSide 720.
        DisplayMetrics dmetrics = FrameworkManager.getAppContext().getResources().getDisplayMetrics();
        int minSide = Math.min(dmetrics.heightPixels, dmetrics.widthPixels);
        
        String modelName = Build.MODEL.toLowerCase(Locale.US).trim();
        String buildBoard = Build.BOARD.toLowerCase(Locale.US).trim();
        String buildHardware = Build.HARDWARE.toLowerCase(Locale.US).trim();
        
    	boolean isMTK_v1 = buildBoard.startsWith("mt6") || buildBoard.startsWith("mt8");
    	boolean isMTK_v2 = buildHardware.startsWith("mt6") || buildHardware.startsWith("mt8");
    	boolean isMTK_v3 = modelName.startsWith("mt6") || modelName.startsWith("mt8");
        
        // MediaTek chip number, e.g. "mt6572" -> 6572
        int mtkModel = 0;
        // Only the first flag that is set is parsed. If that parse fails, the exception skips the
        // other sources, and mtk stays 0.
        try {
	        if (isMTK_v1) {
	        	// Example: board "mt6580" gives substring "6580". A board of only "mt6" throws,
	        	// and the exception is caught below.
	        	mtkModel = Integer.parseInt(buildBoard.substring(2, 6));
	        	mtk = 1;
	        } else if (isMTK_v2) {
	        	mtkModel = Integer.parseInt(buildHardware.substring(2, 6));
	        	mtk = 1;
	        } else if (isMTK_v3) {
	        	mtkModel = Integer.parseInt(modelName.substring(2, 6));
	        	mtk = 1;
	        }
        } catch (Exception ex) {
        	// not a parsable chip number: treated as non-MTK
        }

        // The branches are tried in order and the first match wins, so the named-model lists take
        // priority over the generic screen and CPU rules further down.
        if (modelName.contains("i8260") 		||	modelName.contains("i8262") 		|| 
        	modelName.contains("g355") 			||	modelName.contains("g360") 			||
        	modelName.contains("s7562") 		||	modelName.contains("i8550") 			|| 
        	modelName.contains("i8552") 		||	modelName.contains("i9082") 			||
        	modelName.contains("s6810") 		||	modelName.contains("i8160") 			||
        	modelName.contains("i9100") 		|| 	modelName.contains("iris456") 			||
        	modelName.contains("iris353") 		|| 	modelName.equals("iris500") 			|| 
        	modelName.equals("iris700")			||	(mtk == 1 &&  mtkModel == 6572) 	) {
        	
        	suitableDecoderType = DECODER_TYPE_SW;
        	return VIDEO_SIZE_LIMIT_360P;
        	
        } else if ((mtk == 1 && mtkModel >= 6580) ||
        		   Build.DEVICE.toLowerCase(Locale.US).contains("lava82w_grand") || 
        		   Build.DEVICE.toLowerCase(Locale.US).contains("lava35p_sp31_lte") ||
        		   Build.BOARD.equalsIgnoreCase("lx84")
        		    ) {
        	
        	suitableDecoderType = DECODER_TYPE_HW;
        	// Example: minSide 720 is above 540 and gives 720; minSide 480 gives 540.
        	return minSide > VIDEO_SIZE_LIMIT_540P ? VIDEO_SIZE_LIMIT_720P : VIDEO_SIZE_LIMIT_540P;
        	
        } else if (minSide <= 800 && Build.BOARD.equalsIgnoreCase("lcsh72_we_jb3") ) {
        	
        	suitableDecoderType = DECODER_TYPE_SW;
        	return VIDEO_SIZE_LIMIT_360P;
        	
        } else if (minSide <= 800 && (	modelName.contains("asus_t00f") || 
        		modelName.contains("asus_t00j") || modelName.contains("asus_t00g"))) {
        	
        	suitableDecoderType = DECODER_TYPE_HW;
        	return VIDEO_SIZE_LIMIT_720P; 
        	
        } else if (minSide <= 800 && (modelName.contains("gt-n7000") || modelName.contains("gt-n7100") || 
        		                      modelName.contains("t03g") || buildBoard.contains("t03g") ||
        		                      buildHardware.contains("t03g") || modelName.contains("sm-t310") ||
        		                      modelName.contains("sm-t311") || modelName.contains("sm-t315") ||
        		                      modelName.contains("gt-p5200")|| modelName.contains("gt-p5210") || 
        		                      modelName.contains("gt-p52220"))) {
        	
        	suitableDecoderType = DECODER_TYPE_HW;
        	return VIDEO_SIZE_LIMIT_480P;
        	
        } else if (minSide <= 800 && (Build.BOARD.equalsIgnoreCase("msm8916") || modelName.contains("asus_ze550m") || 
        								 modelName.contains("asus_ze550k") || modelName.contains("asus_z00l") ||
        								 modelName.contains("asus_zc550k") || modelName.contains("sm-a500f") )) {
        	
        	suitableDecoderType = DECODER_TYPE_HW;
        	return VIDEO_SIZE_LIMIT_720P;
        	
        } else if (minSide > 800 && (	modelName.contains("asus_zd551k") || 
        		modelName.contains("asus_ze551") ||
        		modelName.contains("asus_zx551m") )) {
        	
        	suitableDecoderType = DECODER_TYPE_HW;
        	return VIDEO_SIZE_UNLIMIT;
        	
        } else if ( MachineSpecsUtil.checkMachineSpecs() && MachineSpecsUtil.getMachineSpecs().hasNeon ) { // if cpu supports neon
        	
        	suitableDecoderType = DECODER_TYPE_HW;
        	return minSide <= 800 ? VIDEO_SIZE_LIMIT_720P : VIDEO_SIZE_UNLIMIT;
        	
        } else if (minSide <= 480 && dmetrics.densityDpi > 160 ) {

        	if ( MachineSpecsUtil.checkMachineSpecs() && MachineSpecsUtil.getMachineSpecs().hasArmV7 ) {        		
        		suitableDecoderType = DECODER_TYPE_SW;
        		return VIDEO_SIZE_LIMIT_360P;
        	} else {
        		suitableDecoderType = DECODER_TYPE_SW;
        		return VIDEO_SIZE_LIMIT_240P;
        	}
        	
        } else if (minSide <= 540 && dmetrics.densityDpi > 160 ) {

        	if ( MachineSpecsUtil.checkMachineSpecs() && MachineSpecsUtil.getMachineSpecs().hasArmV7 ) {        		
        		suitableDecoderType = DECODER_TYPE_SW;
        		return VIDEO_SIZE_LIMIT_480P;
        	} else {
        		suitableDecoderType = DECODER_TYPE_SW;
        		return VIDEO_SIZE_LIMIT_360P;
        	}
        	
        } else if (minSide < 800 && dmetrics.densityDpi > 160 ) {

        	if ( MachineSpecsUtil.checkMachineSpecs() && MachineSpecsUtil.getMachineSpecs().hasArmV7 ) {        		
        		
        		if (MachineSpecsUtil.getMachineSpecs().hasNeon) {
	        		suitableDecoderType = DECODER_TYPE_HW;
	        		return VIDEO_SIZE_LIMIT_480P;
        		} else {
        			suitableDecoderType = DECODER_TYPE_SW;
        			return VIDEO_SIZE_LIMIT_480P;
        		}
        		
        	} else {
        		suitableDecoderType = DECODER_TYPE_HW;
        		return VIDEO_SIZE_LIMIT_720P;
        	}
        	
        } else {
        	
        	suitableDecoderType = DECODER_TYPE_HW;
        	return minSide <= 800 ? VIDEO_SIZE_LIMIT_720P : VIDEO_SIZE_UNLIMIT;
        	
        }
        
	}
	
	public static String guessServerNameFromVideoUrl(String pVdoUrl) {
		String serverName = pVdoUrl.replace("http://", "").replace("https://", "");
		if (serverName.contains("/")) { // maybe existing directory path
			serverName = serverName.substring(0, serverName.indexOf("/"));
		}
		return serverName;
	}
	
	/**
	 * Changes its argument: it may add a trailing "/" to vdoStreamingUrl and fill in an empty
	 * action.
	 */
	public static String formatUrlVlbProtocol(EpisodeHolder pChVdoInfo) {
		
		if (pChVdoInfo == null) { return ""; }
		
		if (pChVdoInfo.vdoUseApiProtocol && pChVdoInfo.validChId()) {
			
			if (!pChVdoInfo.vdoStreamingUrl.endsWith("/")) {
				pChVdoInfo.vdoStreamingUrl += "/";
			}
			String retUrl = pChVdoInfo.vdoStreamingUrl + pChVdoInfo.chRefId;
			
			retUrl += "/playlist.m3u8";

			// With no explicit action, a start time alone means timeshift and a start plus stop
			// means catchup.
			if (pChVdoInfo.action.isEmpty() && pChVdoInfo.dtStart != null) {
				pChVdoInfo.action = pChVdoInfo.dtStop != null ? "catchup" : "timeshift"; // guess.
			}
			
			if (!pChVdoInfo.action.isEmpty()) {
				
				// The action is added as a bare flag right after "?", for example
				// ".../v2/abc/playlist.m3u8?timeshift". This matches the "?timeshift" and
				// "?catchup" keys that parseUrlVlbProtocol looks for.
				retUrl += "?"+pChVdoInfo.action;
				
				// Start and end are only written when both times are set, so a timeshift with only
				// a start carries no time at all.
				if (pChVdoInfo.dtStart != null && pChVdoInfo.dtStop != null) {
					retUrl += "&start="+ StreamUtils.formatStreamingTime(pChVdoInfo.dtStart);
					retUrl += "&end=" + StreamUtils.formatStreamingTime(pChVdoInfo.dtStop);
				}
				
			}
			
			return retUrl;
			
		} else {
			return pChVdoInfo.vdoStreamingUrl;
		}
	}
	
	/**
	 * URLs without both the host marker and "/playlist.m3u8" come back unchanged with the API
	 * protocol off. A null URL comes back as "".
	 */
	public static EpisodeHolder parseUrlVlbProtocol(String pUrl) {
		
		EpisodeHolder newChVdoInfo = new EpisodeHolder();
		newChVdoInfo.vdoUseApiProtocol = false; // assume false(set default)
		
		if (pUrl == null || !(pUrl.contains(".video.example/") && pUrl.contains("/playlist.m3u8"))) { 
			newChVdoInfo.vdoStreamingUrl = pUrl == null ? "" : pUrl;
			return newChVdoInfo;
		}
		
		String chIdBegin = ".video.example/v2/";
		int chIdStartPos = pUrl.indexOf(chIdBegin);
		// When the "/v2/" marker is missing, this stays -1, the server part becomes "" and no
		// channel id is taken.
		if (chIdStartPos >= 0) { chIdStartPos += chIdBegin.length(); }
		
		String vlbPlayList = "/playlist.m3u8";
		int vlbPlayListPos1 = pUrl.indexOf(vlbPlayList);
		int vlbPlayListPos2 = pUrl.indexOf(vlbPlayList) + vlbPlayList.length();
		
		String serverPart = pUrl.substring(0, Math.max(chIdStartPos, 0));
		String queryStrPart = pUrl.substring(vlbPlayListPos2);
		String queryStrFlags[] = queryStrPart.split("&");
		
		// The channel id is only taken when the playlist name comes after the "/v2/" marker.
		// Otherwise chRefId keeps its default and the raw-URL branch below is used.
		if (chIdStartPos >= 0 && vlbPlayListPos1 >= chIdStartPos) {
			newChVdoInfo.chRefId = pUrl.substring(chIdStartPos, vlbPlayListPos1);
			newChVdoInfo.idTcCh = 0;
		}
		
		if ( !TextUtils.isEmpty(newChVdoInfo.chRefId) && !queryStrPart.isEmpty()) {
		
			newChVdoInfo.vdoStreamingUrl = serverPart;
			
			for (String optionStr: queryStrFlags) {
				
				String optVal = "";
				String optKey = optionStr;
				int eqPos = optionStr.indexOf("=");
				
				if (eqPos >= 0) {
					optKey = optionStr.substring(0, eqPos); optVal = optionStr.substring(eqPos+1);
				}
				
				// The first token keeps its leading "?", so only the first flag can set the
				// action. Keys are compared case-sensitively, and values are not URL-decoded.
				switch (optKey) {
				case "?timeshift":
				case "?DVR": 
					
					newChVdoInfo.action = "timeshift"; // DVR is handled as timeshift
					
					break;
				case "?catchup": 
					
					newChVdoInfo.action = "catchup";
					
					break;
				case "start": 
					
					// A time that cannot be parsed becomes null rather than failing the whole URL.
					newChVdoInfo.dtStart = StreamUtils.parseStreamingTime(optVal);
					
					break;
				case "end": 
					
					newChVdoInfo.dtStop = StreamUtils.parseStreamingTime(optVal);
					
					break;
				default: break;
				}
				
			}
			
			// If no action was recognised, the full URL is kept and the protocol stays off. Any
			// channel id and times already read are still left on the holder.
			if (!TextUtils.isEmpty(newChVdoInfo.action)) {
				newChVdoInfo.vdoUseApiProtocol = true;
			} else { // no known action option: keep the raw ch url
				newChVdoInfo.vdoStreamingUrl = pUrl;
			}
			
		} else { // no channel id or parameter --> keep it as old raw playlist url
			newChVdoInfo.chRefId = "";
			newChVdoInfo.vdoStreamingUrl = pUrl;
		}
		
		return newChVdoInfo;
	}
	
	/**
	 * Changes its argument when the action is empty, filling it in from the content kind. The
	 * result is vdoStreamingUrl followed by the query, for example
	 * "...video?action=vod&id_tc_channel=12&start=T".
	 */
	public static String formatUrlMcbProtocol(EpisodeHolder pChVdoInfo) {
		
		if (pChVdoInfo == null) { return ""; }
		
		if (pChVdoInfo.vdoUseApiProtocol && pChVdoInfo.validChId()) {
			
			String retUrl = pChVdoInfo.vdoStreamingUrl;
			
			if (pChVdoInfo.action.isEmpty()) {
				if (pChVdoInfo.isLiveContent()) {
					pChVdoInfo.action = pChVdoInfo.dtStart == null ? "live" : "timeshift";
				} else if (pChVdoInfo.isEpisodeCatchUp()) {
					// A numeric channel id marks the content as vod; without one it is a catchup.
					pChVdoInfo.action = pChVdoInfo.idTcCh > 0 ? "vod" : "catchup";
				}
			}
			
			if (!pChVdoInfo.action.isEmpty()) {
				retUrl += "?action=" + pChVdoInfo.action; 
			}
			
			// A numeric channel id takes the place of the text channel reference, so only one of
			// the two is ever written.
			if (pChVdoInfo.idTcCh > 0) {
				retUrl += "&id_tc_channel=" + pChVdoInfo.idTcCh; 
			} else {
				if (!pChVdoInfo.chRefId.isEmpty()) {
					retUrl += "&channel=" + pChVdoInfo.chRefId;
				}
			}
			
			if (pChVdoInfo.dtStart != null) {
				retUrl += "&start=" + StreamUtils.formatStreamingTime(pChVdoInfo.dtStart);
			}
			
			if (pChVdoInfo.dtStop != null) {
				// unusedFlag picks which name the stop time is written under. parseUrlMcbProtocol
				// sets it to true for "end" and to false for "stop", so the name read in is the
				// name written out.
				if (pChVdoInfo.unusedFlag) {
					retUrl += "&end=" + StreamUtils.formatStreamingTime(pChVdoInfo.dtStop);
				} else {
					retUrl += "&stop=" + StreamUtils.formatStreamingTime(pChVdoInfo.dtStop);
				}
			}
			
			// The uid is only sent for channels named by text reference.
			if (pChVdoInfo.idTcCh <= 0) {
				if (pChVdoInfo.unusedLabel != null && !pChVdoInfo.unusedLabel.isEmpty()) {
					retUrl += "&uid=" + pChVdoInfo.unusedLabel;
				}
			}
			
			return retUrl;
			
		} else {
			return pChVdoInfo.vdoStreamingUrl;
		}
	}
	
	/**
	 * Splits the URL at the "?" after "/video" into a server part and key=value options. The
	 * server part does not include the "?", and formatUrlMcbProtocol adds it back.
	 */
	public static EpisodeHolder parseUrlMcbProtocol(String pUrl) {
		
		EpisodeHolder newChVdoInfo = new EpisodeHolder();
		
		if (pUrl == null || !pUrl.contains("/digitallife/video?")) { 
			newChVdoInfo.vdoUseApiProtocol = false;
			newChVdoInfo.vdoStreamingUrl = pUrl == null ? "" : pUrl;
			return newChVdoInfo;
		}
		
		// server part ends before the "?"
		String mcbVideo = "/video?";
		int i = pUrl.indexOf(mcbVideo) + mcbVideo.length() - 1;
		
		String serverPart = pUrl.substring(0, i);
		String queryStrPart = pUrl.substring(i+1);
		String queryStrFlags[] = queryStrPart.split("&");
		
		newChVdoInfo.vdoUseApiProtocol = true;
		newChVdoInfo.vdoStreamingUrl = serverPart;
		
		// Options are applied in order, so later keys overwrite earlier ones.
		// "id_tc_channel=5&channel=x" ends with idTcCh 0, because a channel option resets it.
		for (String optionStr: queryStrFlags) {
			
			String optKey = optionStr, optVal = "";
			int eqPos = optionStr.indexOf("=");
			
			if (eqPos >= 0) {
				optKey = optionStr.substring(0, eqPos); optVal = optionStr.substring(eqPos+1);
			}
			
			switch (optKey) {
			case "channel": 
				
				newChVdoInfo.chRefId = optVal; newChVdoInfo.idTcCh = 0;
				
				break;
			case "id_tc_channel":
				
				try {
					// chName is only set when the number parses; a value like "abc" leaves idTcCh
					// at 0.
					newChVdoInfo.idTcCh = Integer.parseInt(optVal); newChVdoInfo.chName = "TCCH" + optVal;
				} catch (Exception e) { newChVdoInfo.idTcCh = 0; }
				
				break;
			case "action": 
				
				newChVdoInfo.action = optVal;
				break;
			case "start":
				
				newChVdoInfo.dtStart = StreamUtils.parseStreamingTime(optVal);
				break;
			case "stop":
				
				newChVdoInfo.unusedFlag = false;
				newChVdoInfo.dtStop = StreamUtils.parseStreamingTime(optVal);
				
				break;
			case "end":
				
				newChVdoInfo.unusedFlag = true;
				newChVdoInfo.dtStop = StreamUtils.parseStreamingTime(optVal);
				
				break;
			case "uid":
				
				newChVdoInfo.unusedLabel = optVal;
				
				break;
			default: break;
			}
			
		}
		
		return newChVdoInfo;
	}
	
	/**
	 * Returns "" for null. Seconds are rounded down to a multiple of 6 before formatting, so 47
	 * seconds becomes 42 (47 % 6 = 5). The pattern drops milliseconds.
	 */
	public static String formatStreamingTime(Date dtVal) {
		
		if (dtVal == null) { return ""; }
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(dtVal);
		
		// round seconds down to a multiple of 6
		int accLimity = 6;  int sec = cal.get(Calendar.SECOND); int tickInSec = sec % accLimity;
		cal.add(Calendar.SECOND, -tickInSec);
		
		// try store datetime as UTC timezone
		String apiUrlFormatted = "";		
		Date roundedDate = cal.getTime();
		
		// A new formatter is made on each call, so no formatter state is shared between threads.
		SimpleDateFormat fmt = new SimpleDateFormat(FORMAT_STREAMING_DATETIME, Locale.US);	
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));		
		apiUrlFormatted = fmt.format(roundedDate);
		
		return apiUrlFormatted;
	}
	
	/**
	 * Reads the 14-digit form as UTC and returns null for null or text that cannot be parsed. The
	 * default lenient parser rolls out-of-range fields over instead of rejecting them.
	 */
	public static Date parseStreamingTime(String parsedStr) {
		
		if (parsedStr == null) { return null; }
		
		SimpleDateFormat dataFmt = new SimpleDateFormat(FORMAT_STREAMING_DATETIME, Locale.US);
		dataFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try {
			Date retDate = dataFmt.parse(parsedStr);
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal.setTime(retDate);
			return cal.getTime();
		} catch (ParseException paEx) {
			return null;
		}
	}
	
	/**
	 * Gives the decoder picked by the last getVideoSizeLimit call, or -1 if none has set it yet,
	 * so call getVideoSizeLimit first.
	 */
	public static int getSuitableDecoderType() {
		return suitableDecoderType;
	}
	
	
	
}
