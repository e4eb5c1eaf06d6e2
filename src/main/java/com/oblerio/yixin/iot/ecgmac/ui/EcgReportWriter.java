/*
 * Serializes one ECG record, held in public fields, into a UTF-8 XML file whose root ECG element
 * carries the header attributes. Inside it come Patient, twelve channel-name elements, Parameter,
 * DMData holding twelve channel-data elements, AnalysisResult and WaveQuality. Callers fill the
 * fields and then call saveToFile, which chains the private helpers in that fixed order. The
 * AnalysisResult section also reads the static success flag and result array of ECG_Analysis, so
 * that analysis must have run before saving.
 */
package com.oblerio.yixin.iot.ecgmac.ui;

import android.util.Xml;

import com.ecgmac.ecgtab.ECG_Analysis;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlSerializer;

public class EcgReportWriter {
	public int version;
	public int leadSet;

	public String highPassFilter;
	public String lowPassFilter;
	public String notchFilter;

	public String patientId;
	public String patientName;
	public int age;
	public int gender;
	public int recordSecond;  //记录时长， 单位为秒
	public String checkDateTime;

	/**
	 * Written as attributes of the DMData element, next to dmDataCount.
	 */
	public short pStart, pEnd, qrsStart, qrsEnd, tEnd;
	public int analysisState, rrInterval, heartRate, prInterval, qrsDuration,
			qtd, qtc, pAxis, qrsAxis, tAxis, pWidth, pExist;
	public String rv5,sv1,rv5sv1;	
	public int dmDataCount;
	public int waveQuality;
	/**
	 * When analysis succeeded, index 0 labels result[20] and index k labels result[20 + k]. The
	 * loop reaches result[29], so at least 10 entries are read.
	 */
	public String classificationTexts[];

	/**
	 * Combined with the loop index in writeChannels to form the element names Ch0 through Ch11.
	 */
	private String channelPrefix = "Ch";
	/**
	 * Both arrays are sized 12 because writeChannels always reads indices 0 through 11 of
	 * whichever array it is given.
	 */
	public String[] channelNames = new String[12], channelData = new String[12];


	/**
	 * Always writes exactly twelve elements. An array shorter than 12 throws
	 * ArrayIndexOutOfBoundsException, which saveToFile catches before returning false.
	 */
	private void writeChannels(XmlSerializer serializer, String[] channelData)
		throws IllegalArgumentException, IllegalStateException, IOException {

		for (int i = 0; i < 12; i++) {
			serializer.startTag("", channelPrefix + i);
			serializer.text(channelData[i]);
			serializer.endTag("", channelPrefix + i);
		}
	}

	private void writeTextElement(XmlSerializer serializer, String name,
								  String text) throws IllegalArgumentException, IllegalStateException,
		IOException {
		writeElementWithAttributes(serializer, name, text, null, null);
	}

	/**
	 * Attributes are written only when both arrays are non-null and non-empty. The loop runs over
	 * attributeNames, so attributeValues must be at least as long. Null or empty text leaves the
	 * element with no text content.
	 */
	private void writeElementWithAttributes(XmlSerializer serializer,
											String elementName, String elemStringText, String attributeNames[],
											String attributeValues[]) throws IllegalArgumentException,
		IllegalStateException, IOException {
		serializer.startTag("", elementName);
		if (attributeNames != null && attributeNames.length > 0
			&& attributeValues != null && attributeValues.length > 0) 
		{
			for (int i = 0; i < attributeNames.length; i++) {
				serializer
					.attribute("", attributeNames[i], attributeValues[i]);
			}

		}
		if ((elemStringText != null)&&(!elemStringText.isEmpty()))
			serializer.text(elemStringText);
		serializer.endTag("", elementName);
	}

	/**
	 * Returns true only after endDocument has run and the stream is closed. Any exception thrown
	 * along the way, including those from the helpers, is printed and ends in false.
	 */
	public boolean saveToFile(File file) {
		try {
			FileOutputStream fos = new FileOutputStream(file);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				fos, "utf-8"));
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.setOutput(fos, "utf-8");
			// The XML declaration is written with standalone set to true.
			serializer.startDocument("utf-8", true);
			serializer.startTag("", "ECG");
			serializer.attribute("", "Version", String.valueOf(version));
			serializer.attribute("", "LS", String.valueOf(leadSet));
			// The sample rate is a fixed 500 and does not depend on any field.
			serializer.attribute("", "SAMPLERATE", String.valueOf(500));
			serializer.attribute("", "FNotch", notchFilter);
			serializer.attribute("", "FHP", highPassFilter);
			serializer.attribute("", "FLP", lowPassFilter);

			// Patient message
			{
				serializer.startTag("", "Patient");
				writeTextElement(serializer, "ID", patientId);
				writeTextElement(serializer, "Name", patientName);
				writeTextElement(serializer, "Age", String.valueOf(age));
				writeTextElement(serializer, "Gender", String.valueOf(gender));
				writeTextElement(serializer, "RecordSecond", String.valueOf(recordSecond));
				writeTextElement(serializer, "CheckDateTime", checkDateTime);
				serializer.endTag("", "Patient");
			}

			// Channel names
			writeChannels(serializer, channelNames);

			// ECG parameters
			serializer.startTag("", "Parameter");
			serializer.attribute("", "AnalysisState", String.valueOf(analysisState));
			serializer.attribute("", "PWidth", String.valueOf(pWidth));
			serializer.attribute("", "PExist", String.valueOf(pExist));
			serializer.attribute("", "RRInterval", String.valueOf(rrInterval));
			serializer.attribute("", "HeartRate", String.valueOf(heartRate));
			serializer.attribute("", "PRInterval", String.valueOf(prInterval));
			serializer.attribute("", "QRSDuration", String.valueOf(qrsDuration));
			serializer.attribute("", "QTD", String.valueOf((qrsDuration==0)?qtd:qtd));
			serializer.attribute("", "QTC", String.valueOf(qtc));
			serializer.attribute("", "PAxis", String.valueOf(pAxis));
			serializer.attribute("", "QRSAxis", String.valueOf(qrsAxis));
			serializer.attribute("", "TAxis", String.valueOf(tAxis));
			serializer.attribute("", "RV5SV1", rv5sv1);
			serializer.attribute("", "RV5", rv5);
			serializer.attribute("", "SV1", sv1);
			serializer.endTag("", "Parameter");

			// Report data
			serializer.startTag("", "DMData");
			serializer.attribute("", "PStart", String.valueOf(pStart));
			serializer.attribute("", "PEnd", String.valueOf(pEnd));
			serializer.attribute("", "QRSStart", String.valueOf(qrsStart));
			serializer.attribute("", "QRSEnd", String.valueOf(qrsEnd));
			serializer.attribute("", "TEnd", String.valueOf(tEnd));
			serializer.attribute("", "DMDataCount", String.valueOf(dmDataCount));
			writeChannels(serializer, channelData);

			serializer.endTag("", "DMData");

			// Classification
			serializer.startTag("", "AnalysisResult");
			
			// Each code is cast from the result array to int. For example, result[23] = 5 produces
			// a Result element with the text classificationTexts[3] and Code "5". Slots holding -1
			// are skipped.
			if(ECG_Analysis.isAnalysisSucess)
			{
				// Please ensure that classificationTexts is not null
				
				// The 0th item is used for the Classfly element only.
				writeElementWithAttributes(serializer, "Classfly",
					classificationTexts[0], new String[] { "Code" },
					new String[] { Integer.toString((int)ECG_Analysis.result[20]) });
				
				for (int i=21; i<30; i++)
				{
					if( (int)ECG_Analysis.result[i] != -1)
					{
						writeElementWithAttributes(serializer, "Result",
								classificationTexts[i-20], new String[] { "Code" },
								new String[] { Integer.toString((int)ECG_Analysis.result[i]) });  
					}
				}
			}
			else
			{
				// On failure, one Classfly and one Result are written with fixed text and Code -1,
				// and classificationTexts is never read.
				writeElementWithAttributes(serializer, "Classfly",
						"分析失败", new String[] { "Code" },
						new String[] { Integer.toString(-1) });
				writeElementWithAttributes(serializer, "Result",
						"分析失败", new String[] { "Code" },
						new String[] { Integer.toString(-1) });
			}
			serializer.endTag("", "AnalysisResult");

			// Wave quality assessment
			serializer.startTag("", "WaveQuality");
			serializer.text(Integer.toString(waveQuality));
			serializer.endTag("", "WaveQuality");

			serializer.endTag("", "ECG");
			serializer.endDocument();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
