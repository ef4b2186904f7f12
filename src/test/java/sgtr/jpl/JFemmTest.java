/*
 * Checks, one JFemm job per test, the exact command text that JFemm sends to FEMM and the replies
 * it hands back. Each test calls wrapper methods, then compares the newest lines of the log file
 * with the expected commands. Tests that return values also check the reply string or the parsed
 * numbers.
 */
package sgtr.jpl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * One test a job of JFemm, through the stand-in in stubs/: what reached FEMM is read back from the
 * file that FEMM_LOG names.
 */
class JFemmTest {

	/**
	 * JUnit makes a new test instance for each test method, so every test gets its own JFemm.
	 */
	private final JFemm femm = new JFemm();

	/** The last lines that reached FEMM are these commands, in this order. */
	private static void assertSent(String... expected) throws IOException {
		// FEMM_LOG must be set when the tests run; if it is unset, Paths.get receives null and
		// throws.
		List<String> log = Files.readAllLines(Paths.get(System.getenv("FEMM_LOG")));
		// Only the tail is compared, so lines left by earlier tests don't matter: with 5 logged
		// lines and 2 expected, subList(3, 5) is checked. A log shorter than expected makes
		// subList throw.
		assertEquals(Arrays.asList(expected), log.subList(log.size() - expected.length, log.size()));
	}

	@Test
	void openFemmSetsTheWorkingDirectory() throws IOException {
		femm.OpenFemm();
		// Backslashes in the working directory are sent as forward slashes, so C:\work becomes
		// C:/work.
		assertSent("openfemm", "setcurrentdirectory('" + System.getProperty("user.dir").replace("\\", "/") + "')");
	}

	@Test
	void callFemmReturnsTheReplyAndPrefixesErrors() throws IOException {
		// A reply comes back unchanged, an empty reply comes back as "", and an error reply gets
		// the "FEMM returns: " prefix.
		assertEquals("[ 2 3.5 ]", femm.CallFemm("mi_zoom(2,3.5)"));
		assertEquals("", femm.CallFemm("mo_numnodes()"));
		assertEquals("FEMM returns: error: not a call: x = 1", femm.CallFemm("x = 1"));
		assertSent("mi_zoom(2,3.5)", "mo_numnodes()", "x = 1");
	}

	@Test
	void closeFemm() throws IOException {
		femm.CloseFemm();
		assertSent("closefemm");
	}

	@Test
	void documentsSendFileNamesWithSlashes() throws IOException {
		femm.SetDirectory("C:\\work");
		// Full and relative file names both go inside quotes with backslashes turned into slashes.
		femm.OpenDocument("C:\\a\\b.fem");
		femm.Open("c.fem");
		// NewDocument(0) and Create(0) send the same create command.
		femm.NewDocument(0);
		femm.Create(1);
		assertSent("setcurrentdirectory('C:/work')", "open('C:/a/b.fem')", "open('c.fem')", "create(0)", "create(1)");
	}

	@Test
	void consoleAndMessagesKeepTheirText() throws IOException {
		femm.ClearConsole();
		// The Java literal is a\b, and message text is sent as is, with no slash conversion.
		femm.MessageBox("a\\b");
		femm.Print("done");
		femm.Prompt("n?");
		femm.SetCompatibilityMode(1);
		femm.Quit();
		assertSent("clearconsole()", "messagebox('a\\b')", "print('done')", "prompt('n?')", "setcompatibilitymode(1)", "quit()");
	}

	@Test
	void drawGeometry() throws IOException {
		// Numbers travel as Java doubles, so the int 2 is written as 2.0.
		femm.MiAddNode(1.5, 2);
		femm.MiAddSegment(0, 0, 1, 1);
		femm.MiAddArc(0, 0, 1, 0, 90, 1);
		assertSent("mi_addnode(1.5,2.0)", "mi_addsegment(0.0,0.0,1.0,1.0)", "mi_addarc(0.0,0.0,1.0,0.0,90.0,1.0)");
	}

	@Test
	void selectAndDelete() throws IOException {
		femm.MiSelectNode(1, 2);
		// MiSelectGroup writes its group as an integer, while MiSetGroup below writes 2.0.
		femm.MiSelectGroup(3);
		// MiClearSelectedArcSegments sends the general mi_clearselected().
		femm.MiClearSelectedArcSegments();
		femm.MiDeleteSelectedArcSegments();
		assertSent("mi_selectnode(1.0,2.0)", "mi_selectgroup(3)", "mi_clearselected()", "mi_deleteselectedarcsegments()");
	}

	@Test
	void objectProperties() throws IOException {
		femm.MiSetNodeProp("n", 1);
		femm.MiSetBlockProp("Air", 1, 0, "coil", 0, 2, 100);
		femm.MiSetArcSegmentProp(5, "a", 0, 1);
		femm.MiSetGroup(2);
		assertSent("mi_setnodeprop('n',1.0)", "mi_setblockprop('Air',1.0,0.0,'coil',0.0,2.0,100.0)",
				"mi_setarcsegmentprop(5.0,'a',0.0,1.0)", "mi_setgroup(2.0)");
	}

	@Test
	void problemDefinitionSendsDoublesInJavaFormat() throws IOException {
		// A small value keeps Java's Double.toString form, 1.0E-8, and the seventh argument is
		// appended only by the longer overload.
		femm.MiProbDef(0, "millimeters", "planar", 1.0E-8, 10, 30);
		femm.MiProbDef(60, "meters", "axi", 1.0E-8, 1, 25, 0);
		assertSent("mi_probdef(0.0,'millimeters','planar',1.0E-8,10.0,30.0)", "mi_probdef(60.0,'meters','axi',1.0E-8,1.0,25.0,0.0)");
	}

	@Test
	void materialsAndOneBHPointCommandAPoint() throws IOException {
		femm.MiModifyMaterial("Iron", 0, 500);
		// MiGetMaterial returns FEMM's reply as a string.
		assertEquals("[ 0.0 500.0 ]", femm.MiGetMaterial("Iron"));
		// The first row holds B values and the second holds H values, paired by column. Only two
		// points are sent, (0,0) and (1,100), so H 200 has no partner and is never sent.
		femm.MiAddBHPoint("Iron", new double[][] {{0, 1}, {0, 100, 200}});
		femm.MiClearBHPoints("Iron");
		femm.MiDeleteMaterial("Iron");
		assertSent("mi_modifymaterial('Iron',0.0,500.0)", "mi_getmaterial('Iron')", "mi_addbhpoint('Iron',0.0,0.0)",
				"mi_addbhpoint('Iron',1.0,100.0)", "mi_clearbhpoints('Iron')", "mi_deletematerial('Iron')");
	}

	@Test
	void addMaterialOverloadsEndWithoutComma() throws IOException {
		femm.MiAddMaterial("A");
		femm.MiAddMaterial("A", 1);
		femm.MiAddMaterial("A", 1, 2);
		femm.MiAddMaterial("A", 1, 2, 3);
		femm.MiAddMaterial("A", 1, 2, 3, 4);
		femm.MiAddMaterial("A", 1, 2, 3, 4, 5);
		femm.MiAddMaterial("A", 1, 2, 3, 4, 5, 6);
		femm.MiAddMaterial("A", 1, 2, 3, 4, 5, 6, 7);
		femm.MiAddMaterial("A", 1, 2, 3, 4, 5, 6, 7, 8);
		femm.MiAddMaterial("A", 1, 2, 3, 4, 5, 6, 7, 8, 9);
		femm.MiAddMaterial("A", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
		femm.MiAddMaterial("A", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
		femm.MiAddMaterial("A", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		femm.MiAddMaterial("A", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);
		// Fourteen calls are expected: the first carries only 'A', and each later one adds the
		// next number.
		String[] expected = new String[14];
		String args = "'A'";
		for (int i = 0; i < 14; i++) {
			expected[i] = "mi_addmaterial(" + args + ")";
			// For i=0 the expected text is mi_addmaterial('A'); then ",1.0" is added, so i=1 gives
			// 'A',1.0, and i=13 ends with 13.0 and has no trailing comma.
			args += "," + (i + 1) + ".0";
		}
		assertSent(expected);
	}

	@Test
	void boundaryPointAndCircuitProperties() throws IOException {
		// The name is followed by nine numbers.
		femm.MiAddBoundProp("b", 0, 0, 0, 0, 0, 0, 0, 0, 0);
		femm.MiAddPointProp("p", 1, 2);
		femm.MiModifyCircProp("coil", 1, 3);
		femm.MiDeleteCircuit("coil");
		assertSent("mi_addboundprop('b',0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0)", "mi_addpointprop('p',1.0,2.0)",
				"mi_modifycircprop('coil',1.0,3.0)", "mi_deletecircuit('coil')");
	}

	@Test
	void moveCopyScaleMirror() throws IOException {
		femm.MiCopyRotate(0, 0, 90, 3, 4);
		femm.MiMoveTranslate(1, 2);
		// The arguments 0,1,0,1 arrive as 0.0,0.0,1.0,1.0: the second and third change places, and
		// the trailing group is optional.
		femm.MiMirror(0, 1, 0, 1, 4);
		femm.MiMirror(0, 1, 0, 1);
		// The edit mode is sent bare, without the quotes that MiGridSnap puts around its text.
		femm.MiSetEditMode("group");
		assertSent("mi_copyrotate(0.0,0.0,90.0,3.0,4.0)", "mi_movetranslate(1.0,2.0)", "mi_mirror(0.0,0.0,1.0,1.0,4.0)",
				"mi_mirror(0.0,0.0,1.0,1.0)", "mi_seteditmode(group)");
	}

	@Test
	void meshAnalyzeAndLoadSolution() throws IOException {
		femm.MiCreateMesh();
		femm.MiAnalyze(1);
		femm.MiLoadSolution();
		assertSent("mi_createmesh()", "mi_analyze(1.0)", "mi_loadsolution()");
	}

	@Test
	void preprocessorView() throws IOException {
		femm.MiZoom(0, 0, 1, 1);
		femm.MiGridSnap("on");
		femm.MiSetGrid(1, "cart");
		femm.MiShowNames(1);
		assertSent("mi_zoom(0.0,0.0,1.0,1.0)", "mi_gridsnap('on')", "mi_setgrid(1.0,'cart')", "mi_shownames(1.0)");
	}

	@Test
	void preprocessorFiles() throws IOException {
		femm.MiSaveAs("C:\\p\\m.fem");
		femm.MiReadDXF("C:\\p\\m.dxf");
		femm.MiClose();
		assertSent("mi_saveas('C:/p/m.fem')", "mi_readdxf('C:/p/m.dxf')", "mi_close()");
	}

	@Test
	void openBoundary() throws IOException {
		femm.MiDefineOuterSpace(1.0E-4, 2, 1);
		femm.MiAttachOuterSpace();
		assertSent("mi_defineouterspace(1.0E-4,2.0,1.0)", "mi_attachouterspace()");
	}

	@Test
	void integralsReturnTheReply() throws IOException {
		// Integral methods return the raw reply string.
		assertEquals("[ 2.0 ]", femm.MoLineIntegral(2));
		assertEquals("[ 1.0 ]", femm.MoBlockIntegral(1));
		assertSent("mo_lineintegral(2.0)", "mo_blockintegral(1.0)");
	}

	@Test
	void pointValuesDropTheFirstAndLastTokens() throws IOException {
		// The reply's first and last tokens are dropped and the rest is parsed, so only the two
		// numbers remain.
		assertArrayEquals(new double[] {0.5, 1.0E-4}, femm.MoGetPointValues(0.5, 1.0E-4));
		assertSent("mo_getpointvalues(0.5,1.0E-4)");
	}

	@Test
	void circuitPropertiesReadBackTheCircuit() throws IOException {
		femm.MiAddCircProp("coil", 2.5, 1);
		// The circuit values given to MiAddCircProp come back as doubles.
		assertArrayEquals(new double[] {2.5, 1.0}, femm.MoGetCircuitProperties("coil"));
		assertSent("mi_addcircprop('coil',2.5,1.0)", "mo_getcircuitproperties('coil')");
	}

	@Test
	void problemAndMeshInformation() throws IOException {
		// These calls return the reply text, which is "" when FEMM sends nothing back.
		assertEquals("", femm.MoGetProblemInfo());
		assertEquals("", femm.MoNumElements());
		assertEquals("[ 3.0 ]", femm.MoGetNode(3));
		assertSent("mo_getprobleminfo()", "mo_numelements()", "mo_getnode(3.0)");
	}

	@Test
	void postprocessorSelectionAndContours() throws IOException {
		femm.MoSetEditMode(1);
		femm.MoSelectBlock(1, 2);
		femm.MoAddContour(0, 0);
		femm.MoBendContour(90, 1);
		femm.MoClearContour();
		assertSent("mo_seteditmode(1.0)", "mo_selectblock(1.0,2.0)", "mo_addcontour(0.0,0.0)", "mo_bendcontour(90.0,1.0)", "mo_clearcontour()");
	}

	@Test
	void plots() throws IOException {
		femm.MoMakePlot(1, 100);
		// Each longer overload adds one more argument, and the file name gets its slashes
		// converted.
		femm.MoMakePlot(1, 100, "C:\\b.txt");
		femm.MoMakePlot(1, 100, "C:\\b.txt", 0);
		// The plot kind is quoted text at the end, after four numbers.
		femm.MoShowDensityPlot(1, 0, 2, 0, "bmag");
		femm.MoShowContourPlot(19, 0, 1, "real");
		femm.MoSmooth("on");
		assertSent("mo_makeplot(1.0,100.0)", "mo_makeplot(1.0,100.0,'C:/b.txt')", "mo_makeplot(1.0,100.0,'C:/b.txt',0.0)",
				"mo_showdensityplot(1.0,0.0,2.0,0.0,'bmag')", "mo_showcontourplot(19.0,0.0,1.0,'real')", "mo_smooth('on')");
	}

	@Test
	void postprocessorView() throws IOException {
		femm.MoZoom(0, 0, 1, 1);
		femm.MoGridSnap("off");
		femm.MoSetGrid(1, "polar");
		femm.MoReload();
		// Pixel sizes are written as doubles, like every other number.
		femm.MoResize(800, 600);
		assertSent("mo_zoom(0.0,0.0,1.0,1.0)", "mo_gridsnap('off')", "mo_setgrid(1.0,'polar')", "mo_reload()", "mo_resize(800.0,600.0)");
	}

	@Test
	void postprocessorFiles() throws IOException {
		// Saved image names follow the same backslash-to-slash rule as document names.
		femm.MoSaveBitMap("C:\\b.bmp");
		femm.MoSaveMetaFile("C:\\b.emf");
		femm.MoClose();
		assertSent("mo_savebitmap('C:/b.bmp')", "mo_savemetafile('C:/b.emf')", "mo_close()");
	}
}
