/*
 * Posts form data to a CGI URL over HTTP and reads the reply as EUC-KR text, which getReportScript
 * returns and run saves to a file. Both paths first turn the '&'-separated params string into a
 * URL-encoded body through makeUrlEncodedData, then collect the reply in the shared buf field. run
 * also scans each reply line for chart and barcode references and downloads the named files from
 * the CGI's directory into the output file's directory. It also sends the lines between a chart
 * reference and its end marker to a per-chart .dat file. body and buf are never cleared, so a
 * second call on the same instance appends to what the first one left.
 */
package com.valtator.server.converter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * AMP HTTP 인터페이스용 클래스
 */
public class CGIHandler 
{
	private String         cgiUrl;
	private String         params;
	private String     	   outPath;
	private StringBuffer 	body = new StringBuffer(100);
	private StringBuffer    buf  = new StringBuffer(50000);
	private boolean		 success;
	
	private static final String EQ = "=";
	private static final String AMP = "&";
	private static final String CRNL = "\r\n";
	
	private char	NL = '\n';
	
	/**
	 * 생성자
	 * 
	 * @param cgiUrl			CGI URL
	 * @param params            서버에 전달할 데이터
	 */
	public CGIHandler(String cgiUrl, String params)
	{
		this.cgiUrl = cgiUrl;
		this.params = params;
	}
	
	/**
	 * 생성자
	 * 
	 * @param cgiUrl			CGI URL
	 * @param params            서버에 전달할 데이터
	 * @param outPath			파일 출력 경로 (html결과를 해당 경로에 출력함)
	 */
	public CGIHandler(String cgiUrl, String params, String outPath)
	{
		this.cgiUrl = cgiUrl;
		this.params = params;
		this.outPath = outPath;
	}
	
	/**
	 * cgi를 call하여 브라우저를 만들기 위한 스크립트를 리턴 
	 * 
	 * @return  브라우저를 만들기 위한 스크립트 
	 */
	public String getReportScript()
	{
		// Returns the reply text, or null when encoding the params or the request fails. With
		// params null there is no body and the URL is fetched with a plain request.
		if(params != null)
		{
			success = makeUrlEncodedData();
			if(!success)
				return null;
		}
		
		// URL  커넥션 오픈
		try {
			URL url = new URL(cgiUrl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			
			if(params != null)
			{
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setUseCaches(false);
				conn.setDoOutput(true);
				conn.setDoInput(true); 
	
				OutputStream out = conn.getOutputStream();
				// getBytes() here uses the platform default charset, which is harmless because
				// URLEncoder output is plain ASCII.
				out.write(body.toString().getBytes());
				out.flush();
				out.close();
			}
			
			// read response
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "EUC_KR"));
			String line;
			
			// 파일 결과에 대한 buf저장
			while ((line = in.readLine()) != null)
			{
				buf.append(line);
				buf.append(NL);
			}
			in.close();
			
			conn.disconnect();
			return buf.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	public boolean run()
	{
		if(params != null)
		{
			success = makeUrlEncodedData();
			if(!success)
				return false;
		}
		
		// URL  커넥션 오픈
		try {
			
			String baseUrl = cgiUrl.substring(0, cgiUrl.lastIndexOf('/')+1);
			// outPath must be set, and the two-argument constructor leaves it null, which makes
			// run fail here. With no separator in outPath, baseDir is empty and the files land in
			// the working directory.
			String baseDir = outPath.substring(0, outPath.lastIndexOf(File.separator)+1);
	
			URL url = new URL(cgiUrl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			
			if(params != null)
			{
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setUseCaches(false);
				conn.setDoOutput(true);
				conn.setDoInput(true); 
	
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes());
				out.flush();
				out.close();
			}
			
			boolean chartMode = false;
			FileOutputStream chartFile = null;
			// read response
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "EUC_KR"));
			String line;
			
			// 파일 결과에 대한 buf저장
			while ((line = in.readLine()) != null)
			{
				// Inside a chart block every line goes to the .dat file with CRLF endings and none
				// reaches buf, and the line holding --CHART_END-- is dropped as well.
				if(chartMode)
				{
					if(line.indexOf("--CHART_END--") != -1)
					{
						chartFile.close();
						chartMode = false;
						continue;
					}
					
					chartFile.write(line.getBytes());
					chartFile.write(CRNL.getBytes());
				}
				else
				{				
					buf.append(line);
					buf.append(NL);
					
					// The name runs from the last comma before ".cht" through the extension. So
					// ^CHART,1,2,g1.cht fetches g1.cht and sends the following lines to g1.dat,
					// while the marker line itself stays in buf.
					int st = line.indexOf("^CHART");
					if(st != -1)
					{
						int ed = line.indexOf(".cht", st);
						st = line.lastIndexOf(',', ed);
						String tmp = line.substring(st+1, ed+4);
						// The download's return code is not checked, so a failed fetch does not
						// stop run.
						downAndWriteHttpResource(baseUrl+tmp , resolveInDir(baseDir, tmp));
					
						tmp = line.substring(st+1, ed);
						chartFile = new FileOutputStream(resolveInDir(baseDir, tmp+".dat"));
						chartMode = true;
					}
					else
					{
						// A barcode reference only triggers a download of its .bct file, and no
						// lines are diverted.
						st = line.indexOf("^BARCODE");
						if(st != -1)
						{
							int ed = line.indexOf(".bct", st);
							st = line.lastIndexOf(',', ed);
							String tmp = line.substring(st+1, ed+4);
							downAndWriteHttpResource(baseUrl+tmp , resolveInDir(baseDir, tmp));
						}						
					}
				}
			}
			in.close();
			// A chart whose end marker never came still has its data file open.
			if(chartMode)
				chartFile.close();
			
			conn.disconnect();
			
			
			//- 최종 결과 파일을 outPath에 저장
			FileOutputStream out = new FileOutputStream(outPath);
			// Written with the platform default charset, although the reply was decoded as EUC-KR.
			out.write(buf.toString().getBytes());
			out.close();	

			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}		
	}
	
	/**
	 * Joins baseDir and name, but throws IOException, which makes run return false, when the
	 * canonical result falls outside baseDir. With baseDir /out/, the name ../x.cht resolves to
	 * /x.cht and is refused. An empty baseDir is checked against the working directory, and the
	 * returned path is the plain join, not the canonical one.
	 */
	private static String resolveInDir(String baseDir, String name) throws IOException
	{
		File base = new File(baseDir.length() == 0 ? "." : baseDir).getCanonicalFile();
		File target = new File(baseDir + name).getCanonicalFile();
		String prefix = base.getPath();
		// The trailing separator stops a sibling such as /outside from matching the base /out.
		if (!prefix.endsWith(File.separator))
			prefix += File.separator;
		if (!target.getPath().startsWith(prefix))
			throw new IOException("Invalid resource path: " + name);
		return baseDir + name;
	}
	
	/**
	 * Splits params on '&' and each pair at its first '='. The name is copied as it is and the
	 * value is URL-encoded, so a literal '&' in a value must be written %26: it becomes '&' here
	 * and is encoded back to %26. A pair without '=' throws inside the try and the method returns
	 * false, leaving body partly built.
	 */
	private boolean makeUrlEncodedData()
	{
		try{
			int no = 0;
			StringTokenizer token = new StringTokenizer(params, AMP);
			while(token.hasMoreTokens())
			{
				String param = token.nextToken();
				int idx = param.indexOf('=');
				String name = param.substring(0, idx);
				String value = param.substring(idx+1);
				
				if(value.indexOf("%26") != -1)
				{
					int size = value.length();
					// Each pass replaces the first remaining %26, and there can be no more
					// occurrences than the value's starting length, so every one is replaced.
					for(int i=0; i<size; i++)
					{
						if((idx = value.indexOf("%26")) != -1)
							value = value.substring(0, idx) + AMP + value.substring(idx+3);
					}
				}
								
				if(no != 0)
					body.append(AMP);
					
				body.append(name);
				body.append(EQ);
				// The one-argument encode uses the platform default charset.
				body.append(URLEncoder.encode(value));
					
				no++;
			}
			
		} catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}		
		return true;
	}

	/**
	 * 지정된 http resource를 다운로드해서 파일로 저장한다. 
	 * 
	 * @param srcUrl
	 * @param destPath
	 * @return  성공시 1, 응답 코드가 200이 아니면 해당 응답 코드, 예외 발생시 음수 값을 리턴  
	 */	
	private int downAndWriteHttpResource(String srcUrl, String destPath) {
		
		try {
			// The file is opened before the request, so a non-200 reply or a failed connection
			// still leaves an empty file at destPath.
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destPath));
			
			// URL  커넥션 오픈
			URL url = new URL(srcUrl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			
			// 리턴 코드 확인(200:OK)
			int resCode = conn.getResponseCode();
			if (resCode != HttpURLConnection.HTTP_OK) {
				out.close();
				conn.disconnect();
				return resCode;
			}			
			
			BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
			
			byte buf[] = new byte[4000];
			int size;

			while( (size=in.read(buf, 0, 4000)) != -1 )
			{
	        	out.write(buf, 0, size);
	    	}

			out.flush();
	    	out.close();
			in.close();
			conn.disconnect();				
			
			return 1;
		} 
		catch (MalformedURLException e) {
			// MalformedURLException is a subclass of IOException, so its catch must come first for
			// -3 to be returned.
			e.printStackTrace();
			return -3;
		}
		catch (IOException e) {
			e.printStackTrace();
			return -2;
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}	
		
	public static void main(String[] args) 
	{
		// Takes the arguments cgi-url, params as name=value pairs joined by '&', and out-path.
		if(args.length < 3)
		{
			System.out.println("Usage : CGIHandler cgi-url params out-path");
			System.exit(-1);
		}

		CGIHandler handler = new CGIHandler(args[0], args[1], args[2]);
		if(handler.run())
			System.out.println("CGIHandler : script saved to " + args[2]);
		else
			System.err.println("CGIHandler Alert : fetch failed");
	}

}
