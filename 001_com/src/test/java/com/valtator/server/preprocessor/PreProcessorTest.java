/*
 * Runs PreProcessor.main on a temp script file and reads the file back, since main rewrites it in
 * place. Pages are expected to be regrouped in ascending page number, with blocks of the same page
 * kept in their input order. A TOTAL_PAGE line is expected right after the header lines.
 */
package com.valtator.server.preprocessor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreProcessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String runMain(String script) throws Exception {
		File f = tmp.newFile("script.txt");
		Files.write(f.toPath(), script.getBytes());
		PreProcessor.main(new String[] { f.getPath() });
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void regroupsPagesInOrderAndFillsTotalPage() throws Exception {
		String out = runMain("--SCRIPT_START30--\nPAPER=A4\nORIENTATION=VERTICAL\n"
				+ "-- 2 PAGE --\ntwo\n-- 1 PAGE --\none-a\n-- 2 PAGE --\ntwo-b\n--SCRIPT_END--\n");
		// Page 2's two blocks stay separate, in input order, after page 1, and TOTAL_PAGE counts
		// the distinct pages, here 2.
		assertEquals("--SCRIPT_START30--\nPAPER=A4\nORIENTATION=VERTICAL\nTOTAL_PAGE=2\n"
				+ "-- 1 PAGE --\none-a\n-- 2 PAGE --\ntwo\n-- 2 PAGE --\ntwo-b\n--SCRIPT_END--\n", out);
	}

	@Test
	public void keepsPagesPastNinetyNine() throws Exception {
		String pages = "";
		for (int i = 1; i <= 100; i++)
			pages += "-- " + i + " PAGE --\np" + i + "\n";
		assertEquals("--SCRIPT_START30--\nPAPER=A4\nORIENTATION=VERTICAL\nTOTAL_PAGE=100\n" + pages + "--SCRIPT_END--\n",
				runMain("--SCRIPT_START30--\nPAPER=A4\nORIENTATION=VERTICAL\n" + pages + "--SCRIPT_END--\n"));
	}

	@Test
	public void leavesScriptWithoutEndMarkerAsItWas() throws Exception {
		String script = "--SCRIPT_START30--\nPAPER=A4\nORIENTATION=VERTICAL\n-- 2 PAGE --\ntwo\n-- 1 PAGE --\none\n";
		// Without --SCRIPT_END-- the file must keep exactly its original content, unsorted and
		// without a TOTAL_PAGE line.
		assertEquals(script, runMain(script));
	}
}
