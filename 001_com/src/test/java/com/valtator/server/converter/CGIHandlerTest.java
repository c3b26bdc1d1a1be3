/*
 * Exercises CGIHandler against a local HTTP server process that is started once for the class and
 * serves a temp folder of scripts and resource files. The full run must strip chart data blocks
 * out of the saved script, write that data to a .dat file with CRLF endings, and copy the
 * referenced chart and barcode files byte for byte. Other tests cover the raw script answer,
 * malformed params that must send no request, and a resource name that climbs out of the output
 * folder. server and base are shared by every test and are set only in startServer.
 */
package com.valtator.server.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CGIHandlerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * #name# is replaced by the server with the decoded value sent under name, so the expected
	 * script is built with the same replacement.
	 */
	static final String SCRIPT = "--SCRIPT_START30--\n-- 1 PAGE --\n^PRINT(1,1,9,0,9,0/,F,RGB[0,0,0], , , ,NONE,9,0)#name#\n";
	static final String CHART = "^CHART(1,1,9,9,sales.cht)\n1,2\n3,4\n--CHART_END--\n^BARCODE(1,1,9,9,code.bct)\n--SCRIPT_END--\n";
	static final byte[] CHT = { (byte) 0x89, 'P', 0, (byte) 0xff, '\n' }, BCT = { 1, 2, '\r', 3 };

	static Process server;
	static String base;

	/** Starts the stand-in report server as README starts it, on a free port. */
	@BeforeClass
	public static void startServer() throws Exception {
		File folder = tmp.newFolder("server");
		Files.write(new File(folder, "report.txt").toPath(), (SCRIPT + CHART).getBytes("UTF-8"));
		// The chart name ../x.cht resolves one folder above the output folder, which
		// refusesNamesLeavingTheOutFolder relies on.
		Files.write(new File(folder, "evil.txt").toPath(), "^CHART(1,1,9,9,../x.cht)\n--CHART_END--\n".getBytes());
		Files.write(new File(folder, "sales.cht").toPath(), CHT);
		Files.write(new File(folder, "code.bct").toPath(), BCT);
		int port = freePort();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "../stubs/ReportServer.java",
				String.valueOf(port), folder.getPath()).inheritIO().start();
		base = "http://127.0.0.1:" + port + "/";
		// Polls up to 300 times at 100 ms, about 30 seconds, because the child JVM needs time to
		// start and bind the port before connections succeed.
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		fail("report server did not start");
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/**
	 * Binding port 0 makes the OS choose an unused port, which is read and then released so the
	 * server process can bind it.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void runSavesScriptChartDataAndResources() throws Exception {
		File out = tmp.newFolder();
		String path = out.getPath() + File.separator + "report.txt";
		// %26 is an encoded ampersand, so the value decodes to 보&고서 & co instead of being split
		// into extra params, and the Korean text checks that the EUC-KR answer is decoded back
		// correctly.
		assertEquals(true, new CGIHandler(base + "report.txt", "name=보%26고서 %26 co", path).run());
		assertEquals(SCRIPT.replace("#name#", "보&고서 & co") + "^CHART(1,1,9,9,sales.cht)\n^BARCODE(1,1,9,9,code.bct)\n--SCRIPT_END--\n",
				new String(Files.readAllBytes(new File(path).toPath())));
		assertEquals("1,2\r\n3,4\r\n", new String(Files.readAllBytes(new File(out, "sales.dat").toPath())));
		assertArrayEquals(CHT, Files.readAllBytes(new File(out, "sales.cht").toPath()));
		assertArrayEquals(BCT, Files.readAllBytes(new File(out, "code.bct").toPath()));
	}

	@Test
	public void getReportScriptReturnsTheAnswer() {
		assertEquals((SCRIPT + CHART).replace("#name#", "한글"), new CGIHandler(base + "report.txt", "name=한글").getReportScript());
	}

	@Test
	public void malformedParamsSendNothing() throws Exception {
		try (ServerSocket listener = new ServerSocket(0)) {
			String url = "http://127.0.0.1:" + listener.getLocalPort() + "/report.txt";
			File out = new File(tmp.newFolder(), "report.txt");
			// The pair b has no '=', so the handler must reject the params before connecting; the
			// listener then waits 300 ms to prove that nothing arrived.
			assertNull(new CGIHandler(url, "a=1&b").getReportScript());
			assertFalse(new CGIHandler(url, "a=1&b", out.getPath()).run());
			listener.setSoTimeout(300);
			try {
				listener.accept();
				fail("a request was sent");
			} catch (SocketTimeoutException expected) {
			}
			assertFalse(out.exists());
		}
	}

	@Test
	public void refusesNamesLeavingTheOutFolder() throws Exception {
		File out = new File(tmp.newFolder("a", "out"), "report.txt");
		assertFalse(new CGIHandler(base + "evil.txt", "name=x", out.getPath()).run());
		assertFalse(new File(out.getParentFile().getParentFile(), "x.cht").exists());
		assertFalse(out.exists());
	}
}
