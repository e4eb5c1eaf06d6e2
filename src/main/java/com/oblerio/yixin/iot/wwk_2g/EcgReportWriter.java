/*
 * Builds a twelve-lead ECG report as a UTF-8 XML file and reshapes per-sample lead data into
 * per-lead arrays. writeEcgReport takes the patient map and the analysis-parameter map out of
 * ecgData and builds a file name from patient ID, check time and name. It then streams fixed
 * header elements into a file under EcgHelper.xmlDir, followed by the Patient, segmentList,
 * Parameter and AnalysisResult sections, each written only when its source map is present. It
 * returns that file's path, or null after a caught serializer or I/O error. splitChannels
 * transposes a list of twelve-value samples into twelve arrays in lead order, and the two methods
 * share no state.
 */
package com.oblerio.yixin.iot.wwk_2g;

import android.text.TextUtils;
import android.util.Xml;

import com.oblerio.yixin.common.utils.AppInfo;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.iot.ecgmac.ui.EcgHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public class EcgReportWriter {

	/**将各项数据写入xml文件
	 * @param ecgData 生成Xml文件所需数据Map
	 *    {
	 * 		"ECG_PATIENT_INFO" ,patientInfo,
	 * 		"ECG_ANALYSE_PARAM" ,analyseParamInfo,
	 *   }
	 * @param segmentList 需写入的十二导联计算数据 此map中的value为StringBuffer，写入xml时需要将其转化为String
	 * @return 返回当前xml路径
	 */
    public static String writeEcgReport(Map<String, Map<String, String>> ecgData,
                                        Map<String, StringBuffer> segmentList) {
    	String ecgPath = null;
    	try {
			Logger.logDebug("ExecutorThreadUtils","a4");
			String dateTime = "";
    		// ecgData must contain ECG_PATIENT_INFO. A missing entry throws NullPointerException
    		// here, and none of the catch clauses below handles it, so it reaches the caller.
    		String checkDateTime = ecgData.get("ECG_PATIENT_INFO").get("CheckDateTime");//体检时间
    		if (!TextUtils.isEmpty(checkDateTime)) {//去掉日期中的分隔符，否则使用当前日期和时间
    			// replaceAll takes a regex, but ':', '-' and ' ' have no special meaning in one,
    			// so each call deletes every occurrence of its character. A check time written
    			// with hyphens, a space and colons collapses into one unbroken run of digits,
    			// which keeps separators out of the file name.
    			checkDateTime=checkDateTime.replaceAll(":", "");
        		checkDateTime=checkDateTime.replaceAll("-", "");
        		checkDateTime=checkDateTime.replaceAll(" ", "");
        		dateTime=checkDateTime;
			}else {
				// Used only when no check time is given; the two helper results are joined with no
				// separator.
				dateTime=EcgHelper.currentDate(true) + EcgHelper.currentTime(true);
			}
    		Logger.logDebug("ExecutorThreadUtils","a5");
        	String pid = ecgData.get("ECG_PATIENT_INFO").get("ID");
        	String name = ecgData.get("ECG_PATIENT_INFO").get("Name");
        	// Example: ID P7, name N and cleaned time T give P7_T_N.xml. A null ID or name is
        	// concatenated as the text null. Saving the same ID, time and name again yields the
        	// same name, so opening the stream overwrites the earlier report.
        	String filename= pid+"_"+dateTime +"_"+name+".xml";
			// The directory must exist before the file is opened, since FileOutputStream cannot
			// create missing parent directories and throws FileNotFoundException, which the
			// IOException branch catches.
			FileUtils.createDir(EcgHelper.xmlDir);
	        // The path is assigned before the file is opened. If a caught exception follows, null
	        // is returned instead of the path.
	        ecgPath = EcgHelper.xmlDir + filename;  //时间放在ID之后；
	        FileOutputStream out = new FileOutputStream(ecgPath);
            XmlSerializer serializer = Xml.newSerializer();  
            // setOutput fixes the byte encoding and startDocument declares the same UTF-8 with
            // standalone=true. Elements appear strictly in call order, so moving a block moves it
            // in the file, and each startTag must be closed by an endTag of the same name in
            // reverse order.
            serializer.setOutput(out, "UTF-8");  
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null,"ECG");
                serializer.startTag(null,"Version");
                    serializer.text("3");
                serializer.endTag(null, "Version");
                serializer.startTag(null,"Platform");
                    serializer.text("and "+ AppInfo.versionName);
                serializer.endTag(null, "Platform");
                serializer.startTag(null,"LS");
                    serializer.text("12");
                serializer.endTag(null,"LS");
                serializer.startTag(null,"WaveQuality");
                    serializer.text("1");
                serializer.endTag(null,"WaveQuality");
                Logger.logDebug("ExecutorThreadUtils","a6");
                //analyseParams
                Map<String, String> analyseParams = ecgData.get("ECG_ANALYSE_PARAM");
                // SAMPLERATE is the literal 500 and is written only alongside the filter values.
                // Without ECG_ANALYSE_PARAM, SAMPLERATE, FNotch, FHP, FLP, Parameter and
                // AnalysisResult are all left out.
                if(analyseParams!=null){
	                serializer.startTag(null,"SAMPLERATE");
	                    serializer.text("500");
	                serializer.endTag(null, "SAMPLERATE");
	                // Element names differ from map keys here (FNotch takes FilterAC, FHP takes
	                // FilterBase, FLP takes FilterMC), so renaming either side must keep this
	                // pairing.
	                serializer.startTag(null,"FNotch");
	                	serializer.text(analyseParams.get("FilterAC"));
	                serializer.endTag(null, "FNotch");
	                serializer.startTag(null,"FHP");
	                	serializer.text(analyseParams.get("FilterBase"));
	                serializer.endTag(null, "FHP");
	                serializer.startTag(null,"FLP");
	                	serializer.text(analyseParams.get("FilterMC"));
	                serializer.endTag(null, "FLP");
                }
                Logger.logDebug("ExecutorThreadUtils","a7");
                //patientInfo
                Map<String, String> patientInfo = ecgData.get("ECG_PATIENT_INFO");
                // Each Patient child reads the key equal to its element name; a key absent from
                // the map is passed to text() as null.
                if(patientInfo!=null){
	                serializer.startTag(null,"Patient");
		                serializer.startTag(null, "Name");
		                	serializer.text(patientInfo.get("Name"));
		                serializer.endTag(null, "Name");
		                serializer.startTag(null, "ID");
	                		serializer.text(patientInfo.get("ID"));
		                serializer.endTag(null, "ID");
		                serializer.startTag(null, "Age");
	                		serializer.text(patientInfo.get("Age"));
		                serializer.endTag(null, "Age");
		                serializer.startTag(null, "Gender");
	                		serializer.text(patientInfo.get("Gender"));
		                serializer.endTag(null, "Gender");
		                serializer.startTag(null,"RecordSecond");
		                	serializer.text(patientInfo.get("RecordSecond"));
		                serializer.endTag(null, "RecordSecond");
		                serializer.startTag(null, "CheckDateTime");
	                		serializer.text(patientInfo.get("CheckDateTime"));
		                serializer.endTag(null, "CheckDateTime");
	                serializer.endTag(null,"Patient");
                }
                Logger.logDebug("ExecutorThreadUtils", "a8");
                // When segmentList is given, all twelve keys Ch0 to Ch11 must be present. A
                // missing one makes toString() throw NullPointerException, which propagates to the
                // caller. The leads are written in this fixed order regardless of the map's
                // iteration order.
                if (segmentList!=null) {
                	serializer.startTag(null, "segmentList");//添加十二导联测试数据的字段
                	serializer.startTag(null, "Ch0");
                	serializer.text(segmentList.get("Ch0").toString());
                	serializer.endTag(null, "Ch0");
                	serializer.startTag(null, "Ch1");
                	serializer.text(segmentList.get("Ch1").toString());
                	serializer.endTag(null, "Ch1");
                	serializer.startTag(null, "Ch2");
                	serializer.text(segmentList.get("Ch2").toString());
                	serializer.endTag(null, "Ch2");
                	serializer.startTag(null, "Ch3");
                	serializer.text(segmentList.get("Ch3").toString());
                	serializer.endTag(null, "Ch3");
                	serializer.startTag(null, "Ch4");
                	serializer.text(segmentList.get("Ch4").toString());
                	serializer.endTag(null, "Ch4");
                	serializer.startTag(null, "Ch5");
                	serializer.text(segmentList.get("Ch5").toString());
                	serializer.endTag(null, "Ch5");
                	serializer.startTag(null, "Ch6");
                	serializer.text(segmentList.get("Ch6").toString());
                	serializer.endTag(null, "Ch6");
                	serializer.startTag(null, "Ch7");
                	serializer.text(segmentList.get("Ch7").toString());
                	serializer.endTag(null, "Ch7");
                	serializer.startTag(null, "Ch8");
                	serializer.text(segmentList.get("Ch8").toString());
                	serializer.endTag(null, "Ch8");
                	serializer.startTag(null, "Ch9");
                	serializer.text(segmentList.get("Ch9").toString());
                	serializer.endTag(null, "Ch9");
                	serializer.startTag(null, "Ch10");
                	serializer.text(segmentList.get("Ch10").toString());
                	serializer.endTag(null, "Ch10");
                	serializer.startTag(null, "Ch11");
                	serializer.text(segmentList.get("Ch11").toString());
                	serializer.endTag(null, "Ch11");
                  	serializer.endTag(null, "segmentList");
				}
                // Parameter starts with AnalysisState set to 1, then the remaining values in a
                // fixed order, each read from analyseParams by the key equal to its element name.
                if(analyseParams!=null){
	                serializer.startTag(null,"Parameter");
	                    serializer.startTag(null,"AnalysisState");
	                    	serializer.text("1");
	                    serializer.endTag(null,"AnalysisState");
                    	serializer.startTag(null,"RRInterval");
                    		serializer.text(analyseParams.get("RRInterval"));
                    	serializer.endTag(null,"RRInterval");
	                    serializer.startTag(null,"HeartRate");
	                    	serializer.text(analyseParams.get("HeartRate"));
	                    serializer.endTag(null,"HeartRate");
	                    serializer.startTag(null,"PRInterval");
	                    	serializer.text(analyseParams.get("PRInterval"));
	                    serializer.endTag(null,"PRInterval");
	                    serializer.startTag(null,"QRSDuration");
	                    	serializer.text(analyseParams.get("QRSDuration"));
		                serializer.endTag(null,"QRSDuration");
	                    serializer.startTag(null,"QTD");
	                    	serializer.text(analyseParams.get("QTD"));
	                    serializer.endTag(null,"QTD");
	                    serializer.startTag(null,"QTC");
	                    	serializer.text(analyseParams.get("QTC"));
	                    serializer.endTag(null,"QTC");
	                    serializer.startTag(null,"PAxis");
	                    	serializer.text(analyseParams.get("PAxis"));
	                    serializer.endTag(null,"PAxis");
	                    serializer.startTag(null,"QRSAxis");
	                    	serializer.text(analyseParams.get("QRSAxis"));
	                    serializer.endTag(null,"QRSAxis");
	                    serializer.startTag(null,"TAxis");
	                    	serializer.text(analyseParams.get("TAxis"));
	                    serializer.endTag(null,"TAxis");
	                	serializer.startTag(null, "RV5SV1");
		                	serializer.text(analyseParams.get("RV5SV1"));
		                serializer.endTag(null, "RV5SV1");
		                serializer.startTag(null, "RV5");
		                	serializer.text(analyseParams.get("RV5"));
		                serializer.endTag(null, "RV5");
		                serializer.startTag(null, "SV1");
		                	serializer.text(analyseParams.get("SV1"));
		                serializer.endTag(null, "SV1");
	                serializer.endTag(null,"Parameter");
                }
                Logger.logDebug("ExecutorThreadUtils", "a9");
                if(analyseParams!=null){
                	String resultcode=analyseParams.get("Auto_Result");
    	                serializer.startTag(null,"AnalysisResult");
	    	                // Any exception from parsing Auto_Result or from writing the Classfly
	    	                // and Result children is caught below, so AnalysisResult is still
	    	                // produced. The string is parsed twice, once for the classification
	    	                // and once for the result list.
	    	                try {
	    	                	 Map<String, String> result = CodeMapJson.parseCodeMap(resultcode).getClassify();
	    	                	// Only the first entry yielded by the classify map's iterator is
	    	                	// written as Classfly. An empty map makes next() throw
	    	                	// NoSuchElementException, which the catch turns into the failure
	    	                	// nodes.
	    	                	Map.Entry<String, String> resultmap = result.entrySet().iterator().next();
	    	                	 serializer.startTag(null,"Classfly");
			    		             serializer.startTag(null,"Code");
			    		             	serializer.text(resultmap.getKey());
			    		             serializer.endTag(null,"Code");
			    		             serializer.startTag(null, "Content");
			    		             	serializer.text(resultmap.getValue());
			    		              serializer.endTag(null, "Content");
			    		         serializer.endTag(null,"Classfly");
			    		         Map<String, String> contentmap = CodeMapJson.parseCodeMap(resultcode).getResult();
	    	                     Set<Map.Entry<String, String>> sets=contentmap.entrySet();
	    	                    // Each result entry becomes its own Result element with Code and
	    	                    // Content, in the map's iteration order; an empty map writes no
	    	                    // Result.
	    	                    for (Map.Entry<String, String> entry : sets) {
			        	  	         serializer.startTag(null,"Result");
				        	  	         serializer.startTag(null,"Code");
				        	  	             serializer.text(entry.getKey());
				        	  	         serializer.endTag(null, "Code");
				        	  	         serializer.startTag(null,"Content");
				        	  	             serializer.text(entry.getValue());
				        	  	         serializer.endTag(null,"Content");
			        	  	         serializer.endTag(null,"Result");
			        	  	         
							}
								} catch (Exception e) {//解析分析结果失败时写入默认的失败节点
									// The fallback writes one Classfly and one Result, each
									// holding Code 0 and an element named 分析失败 with text 0.
									e.printStackTrace();
									  serializer.startTag(null,"Classfly");
						        	  	         serializer.startTag(null,"Code");
						        	  	             serializer.text("0");
						        	  	         serializer.endTag(null, "Code");
						        	  	         serializer.startTag(null,"分析失败");
						        	  	             serializer.text("0");
						        	  	         serializer.endTag(null,"分析失败");
	        	  	         						serializer.endTag(null, "Classfly");
	        	  	         	  serializer.startTag(null,"Result");
	    			        	  	         serializer.startTag(null,"Code");
	    			        	  	             serializer.text("0");
	    			        	  	         serializer.endTag(null, "Code");
	    			        	  	         serializer.startTag(null,"分析失败");
	    			        	  	             serializer.text("0");
	    			        	  	         serializer.endTag(null,"分析失败");
	    		        	  	         serializer.endTag(null,"Result");
								}
	                        
	    	                // This closing tag sits outside the inner try, so AnalysisResult is
	    	                // closed on both the success and the failure path.
	    	                serializer.endTag(null, "AnalysisResult");
                }
                
	
            // endDocument closes any start tags still open and flushes serializer output into the
            // stream before the stream itself is flushed and closed.
            serializer.endTag(null, "ECG");	  
            serializer.endDocument();
            out.flush();
            out.close();
		} catch (IllegalArgumentException e) {
			// XmlSerializer declares all three exception types, and opening or writing the file
			// raises IOException. Each of them discards the path.
			e.printStackTrace();
			ecgPath = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			ecgPath = null;
		} catch (IOException e) {
			e.printStackTrace();
			ecgPath = null;
		}
        return ecgPath;
    }
    /**
	 * 将按采样点排列的十二导联数据拆分为十二个通道数组
	 * @param segmentList 每个元素为一个采样点的十二导联数据
	 * @return 按通道顺序排列的十二个数组
	 */
	public static List<int[]> splitChannels(List<int[]> segmentList) {
		// Transposes sample-major data into lead-major data: channel k receives element k of every
		// sample. For example, samples {s0..s11} and {t0..t11} give channel 0 = {s0, t0} and
		// channel 11 = {s11, t11}.
		List<int[]> channelList=new ArrayList<int[]>();
		// Each array has one slot per sample, so an empty input yields twelve zero-length arrays.
		// Each sample needs at least twelve values or indexing throws
		// ArrayIndexOutOfBoundsException; values past index 11 are ignored.
		int[] a= new int[segmentList.size()];
		int[] b= new int[segmentList.size()];
		int[] c= new int[segmentList.size()];
		int[] d= new int[segmentList.size()];
		int[] e= new int[segmentList.size()];
		int[] f= new int[segmentList.size()];
		int[] g= new int[segmentList.size()];
		int[] h= new int[segmentList.size()];
		int[] i= new int[segmentList.size()];
		int[] j= new int[segmentList.size()];
		int[] l= new int[segmentList.size()];
		int[] m= new int[segmentList.size()];
		for (int n = 0; n < segmentList.size(); n++) {
			for (int lead = 0; lead < 12; lead++) {
					if (lead==0) {
						a[n]=segmentList.get(n)[lead];
					}
					if (lead ==1) {
						b[n]=segmentList.get(n)[lead];
					}
					if (lead ==2) {
						c[n]=segmentList.get(n)[lead];
					}
					if (lead ==3) {
						d[n]=segmentList.get(n)[lead];
					}
					if (lead ==4) {
						e[n]=segmentList.get(n)[lead];
					}
					if (lead ==5) {
						f[n]=segmentList.get(n)[lead];
					}
					if (lead ==6) {
						g[n]=segmentList.get(n)[lead];
					}
					if (lead ==7) {
						h[n]=segmentList.get(n)[lead];
					}
					if (lead ==8) {
						i[n]=segmentList.get(n)[lead];
					}
					if (lead ==9) {
						j[n]=segmentList.get(n)[lead];
					}
					if (lead ==10) {
						l[n]=segmentList.get(n)[lead];
					}
					if (lead ==11) {
						m[n]=segmentList.get(n)[lead];
					}
			}
		}
		// The order of these adds sets each channel's index in the returned list, and it matches
		// the lead index read above.
		channelList.add(a);
		channelList.add(b);
		channelList.add(c);
		channelList.add(d);
		channelList.add(e);
		channelList.add(f);
		channelList.add(g);
		channelList.add(h);
		channelList.add(i);
		channelList.add(j);
		channelList.add(l);
		channelList.add(m);
		return channelList;
	}
 
}
