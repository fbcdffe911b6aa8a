/*
 * Holds code descriptions for the check screen. OpenFile reads a whole asset as UTF-8 into a char
 * buffer. The lookups do not read that buffer: GetDesciptions fills every description slot with
 * the LiteVersionCodeText string, and GetAllDesciptions leaves both lists empty.
 */
package com.dravinex;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CodeDescriptions {
	private AssetManager ErrorCodeFileManager = null;
	private InputStream ErrorCodeFile = null;
	private char[] buffer = null;
	private BufferedReader readBuffer = null;
	private int dataCount = 0;
	
	public void OpenFile(String AFileName, Context c) {
		try {
			ErrorCodeFileManager = c.getAssets();
			ErrorCodeFile = ErrorCodeFileManager.open(AFileName);
			readBuffer = new BufferedReader(new InputStreamReader(ErrorCodeFile,"UTF-8"));
			// The buffer is sized from the asset's available byte count plus 10, and one read
			// fills it, with dataCount holding the chars read.
			buffer = new char[ErrorCodeFile.available()+10];
			dataCount = readBuffer.read(buffer);
		}
		catch (IOException e) {
		}
		finally {
			try {
				if (ErrorCodeFile != null) ErrorCodeFile.close();
			}
			catch (IOException e) {
			}
		}
	}
	
	public void GetDesciptions(String[] codes, String[] descriptions, Context c) {
		for (int i = 0; i < descriptions.length; i++) {
			descriptions[i] = c.getString(R.string.LiteVersionCodeText);
		}
	}
	
	public void GetAllDesciptions(ArrayList<String> codes, ArrayList<String> descriptions) {
		codes.clear();
		descriptions.clear();
	}
}
