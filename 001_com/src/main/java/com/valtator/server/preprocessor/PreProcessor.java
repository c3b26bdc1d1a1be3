package com.valtator.server.preprocessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

public class PreProcessor {

	private String scriptPath;
	private String script;


	private HashMap pageMap;
	private int totalPages;
	private final String NL = "\n";
	private int pageLen = 20000;


	public PreProcessor(String scriptPath) {
		this.scriptPath = scriptPath;
	}


	public void run() {
		if(!processScript()) {
			System.err.println("PreProcessor Alert : Conversion failed");
		}
	}

	public boolean init() {
		return true;
	}

	public void conclude() {
	}


	public PreProcessor() {
	}

	// processes the given script in memory instead of the script file
	public String processScript(String script) {
		this.script = script;

		if(processScript()) {
			if(this.script != null)
				return this.script;
		}

		return null; // processing may have gone wrong.
	}


	public int getTotalPages() {
		return totalPages;
	}


	/**
	 * Regroups the script by page and fills in the total page count.
	 */
	private boolean processScript() {
		File scriptTmp = null;
		File oldScript = null;

		BufferedReader reader;
		BufferedWriter writer;

		StringWriter contents= null;

		pageMap  = new HashMap(3);

		StringBuffer pageBuf  = new StringBuffer(100);
		String line;

		try {
			if(script == null) {
				// File mode writes to a sibling file named with a trailing "!" and only replaces
				// the original after a complete pass.
				scriptTmp = new File(scriptPath + "!");
				oldScript = new File(scriptPath);

				reader    = new BufferedReader(new InputStreamReader(new FileInputStream(oldScript)), pageLen * 3);
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(scriptTmp)));
			} else { // else work in memory
				reader    = new BufferedReader(new StringReader(script));

				contents  = new StringWriter(script.length() + 10); // try to avoid buffer enlargement
				writer = new BufferedWriter(contents);
			}

			String page="";

			while((line = reader.readLine()) != null) {
				if(line.startsWith("--SCRIPT_START")) {
					page = "0";

				} else if(line.endsWith("PAGE --")) { // new page detected ! Process previous page.
					// A repeated page number appends to that page's existing buffer.
					addPage(page, pageBuf);

					pageBuf = new StringBuffer(pageLen);
					int idx = line.indexOf("PAGE");
					// Reads the number between the spaces before PAGE: "-- 12 PAGE --" gives "12",
					// "-- 5 PAGE --" gives "5" and "-- 100 PAGE --" gives "100".
					page = line.substring(line.lastIndexOf(' ', idx - 2) + 1, idx - 1).trim();

					pageBuf.append(line);
					pageBuf.append(NL);
					continue;

				} else if(line.endsWith("SCRIPT_END--")) {
					addPage(page, pageBuf);

					pageBuf = new StringBuffer(pageLen);

					// The empty buffer is stored first. The end line then falls through and is
					// appended into that same stored buffer.
					addPage("end", pageBuf);
				} else if(page.equals("0")) {
					if(line.startsWith("ORIENTATION")) {
						pageBuf.append(line);
						pageBuf.append(NL);

						// Placeholder on its own line, filled with the count once every page has
						// been read.
						pageBuf.append("TOTAL_PAGE=");
						pageBuf.append(NL);
						continue;
					}
				}

				pageBuf.append(line);
				pageBuf.append(NL);
			}

			reader.close();

			// end of file detected. Process the last page.
			// This processing should be done on the first page itself,
			// but unfortunately the total page count is not known then.
			int size = pageMap.size();
			// Assumes keys "0", "1".."n" and "end": five keys give three pages, written in numeric
			// order from 0.
			totalPages   = size - 2; //excluding page = "0" & page="end".

			for(int i = 0; i < size - 1; i++) {
				pageBuf = getPage(String.valueOf(i));
				if(pageBuf == null) {
					System.err.println("PreProcessor Alert : missing page (" + i + ")");
					continue;
				}

				if(i == 0) {
					line = pageBuf.toString();
					int idx = line.indexOf("TOTAL_PAGE=");
					// For example, this turns the placeholder into "TOTAL_PAGE=3".
					if(idx != -1)
						pageBuf.insert((idx + "TOTAL_PAGE=".length()), totalPages);
				}

				writer.write(pageBuf.toString());
			}

			pageBuf = getPage("end");
			if(pageBuf == null) {
				System.err.println("PreProcessor Alert : missing --SCRIPT_END--");
				writer.close();
				return false;
			}

			writer.write(pageBuf.toString());

			writer.close();

			if(script == null) {
				// The original is deleted first since File.renameTo may fail when the target
				// exists.
				oldScript.delete();

				if(!scriptTmp.renameTo(oldScript)) {
					System.err.println("Error : AI Script file rename failed..");
					return false;
				}

				scriptTmp.delete();
			} else {
				script = contents.toString();
				contents = null;
			}

		} catch(Exception e) {
			e.printStackTrace();
			// Clearing the script makes the String overload return null.
			script = null;
			return false;
		}


		return true;
	}

	/**
	 * Stores the buffer itself, not a copy, so later appends to it still reach the map.
	 */
	private void addPage(String page, StringBuffer pageBuf) {
		StringBuffer buf = (StringBuffer) pageMap.get(page);
		if(buf != null) {
			buf.append(pageBuf.toString());
			pageMap.put(page, buf);
		} else {
			pageMap.put(page, pageBuf);
		}
	}

	private StringBuffer getPage(String page) {
		return (StringBuffer) pageMap.get(page);
	}

	public static void main(String args[]) {
		PreProcessor p = new PreProcessor(args[0]);
		p.run();
	}
}
