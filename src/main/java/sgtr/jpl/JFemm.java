/*
 * Drives an external FEMM session from Java by turning each method call into one Lua command
 * string and passing it through a native bridge library. A static initializer copies that library
 * out of this class's resources into a temporary file and loads it with JNA into the static JflLib
 * proxy, which every instance shares. OpenFemm opens the link and sets the working directory,
 * CallFemm sends one command per call through 512-byte native buffers and returns the reply text,
 * and CloseFemm ends the link. Most wrapper methods just build a command with Quote, QuoteC and
 * NumC and pass it to CallFemm; a few parse numeric replies through STR2DBL.
 */
package sgtr.jpl;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JOptionPane;

/**
 * Instances hold no fields of their own; every call goes through the static JflLib, so all
 * instances use the same loaded native library.
 */
public class JFemm {

	/**
	 * JNA binds each method of this interface to the exported native function with the same name,
	 * passing each Memory argument as a pointer to its native buffer.
	 */
	@SuppressWarnings("unused")
	private static interface JFL extends Library 
	{
			public void openfemm (Memory outbuff);
			/**
			 * CallFemm writes a NUL-terminated command into inbuff before this call and reads a
			 * NUL-terminated reply from outbuff after it.
			 */
			public void call2femm(Memory inbuff  ,Memory outbuff);
			public void closefemm();
	}

	/**
	 * Stays null until the static block loads the library; if loading fails the process exits, so
	 * instance methods are never reached with a null proxy.
	 */
	static JFL JflLib = null;

	static {
		try {
				/////////Loading DLL of JavaFemmLink from Jar File/////////////////
				String relName ="JavaFemmLink.dll";
				// The relative name resolves against this class's package in the jar; a missing
				// resource gives null, and the openStream call then throws a NullPointerException
				// that the catch below handles.
				URL libURL     = JFemm.class.getResource(relName);
				InputStream in = libURL.openStream();
				// JNA loads native code from a file-system path, so the resource bytes are copied
				// to a temp file whose name starts with "JFL" and ends with ".dll".
				File f         = File.createTempFile("JFL", ".dll");
				FileOutputStream out= new FileOutputStream(f);
				byte[] buf     = new byte[1024];
				int len;
				// read returns -1 at end of stream, which ends the loop; each pass writes only the
				// len bytes actually read, so a final partial chunk is copied exactly.
				while((len=in.read(buf)) > 0)
				{
				    out.write(buf,0,len);
				}
				// Both streams are closed before loading so that the copied file is complete on
				// disk when JNA opens it.
				in.close();
				out.close();
                String JflLibPath = f.getAbsolutePath().replace("\\", "/");
				/////////////////////////////////////////////////////////////////////

				JflLib = Native.loadLibrary(JflLibPath, JFL.class);
				// Registered only after a successful load; the temp file is removed when the JVM
				// exits normally.
				f.deleteOnExit();
		} catch (Exception | UnsatisfiedLinkError e) {
				JOptionPane.showMessageDialog(null,"JavaFemmLinkf DLL Couldn't be found");
				System.exit(1);
		}

	}

	public void OpenFemm() { 
		// openfemm receives a buffer it may write into; its contents are never read afterwards.
		Memory outbuff = new Memory(512);
		JflLib.openfemm(outbuff);
		// The JVM's working directory is sent through SetDirectory, which goes through CallFemm
		// and so has to come after openfemm.
		String SetCurDir = System.getProperty("user.dir").replace("\\", "/");
		SetDirectory(SetCurDir);
	}

	/**
	 * Sends one Lua command and returns the reply: empty replies unchanged, replies starting with
	 * "e" prefixed, all others unchanged. Every wrapper below funnels through here.
	 */
	public String CallFemm(String CmdLua) { 
        
		// Fresh 512-byte native buffers are made on each call, so calls share no buffer; JNA
		// releases the memory when the Memory objects are garbage-collected.
		Memory inbuff     = new Memory(512);
		Memory outbuff    = new Memory(512);
		String AnsFromFemm= null;

		// setString writes the command plus a NUL terminator in the platform's default encoding,
		// so the encoded command and its terminator must fit in the 512 bytes.
		inbuff.setString(0, CmdLua);
		JflLib.call2femm(inbuff,outbuff);
		// getString reads from offset 0 up to the first NUL byte the native side left in the
		// buffer.
		AnsFromFemm= outbuff.getString(0);
		
		// Void wrappers ignore the result, so an empty reply is just passed back as an empty
		// string.
		if (AnsFromFemm.isEmpty())
			return AnsFromFemm;
		// Only a lowercase "e" as first character triggers the prefix: a reply "e 12" comes back
		// as "FEMM returns: e 12".
		if (AnsFromFemm.startsWith("e"))
			return "FEMM returns: " + AnsFromFemm;
		
		return AnsFromFemm;
	}
	public void CloseFemm() { 
		JflLib.closefemm();
	}
	/**
	 * Quotes a non-final string argument and adds its separating comma: QuoteC("Air") gives 'Air',
	 * ready for the next argument.
	 */
	private String QuoteC(String QC) { 
		return "'" + QC + "'" + ",";
	}
	
	/**
	 * Used when the string is the last argument, so no comma follows: Quote("Air") gives 'Air'.
	 */
	private String Quote(String QC) { 
		return "'" + QC + "'";
	}
	/**
	 * Integer form prints without a decimal point: NumC(3) gives "3,".
	 */
	private String NumC(int NC) { 
		return NC + ",";
	}

	/**
	 * Uses Java's double formatting: NumC(2.5) gives "2.5,", NumC(3) through this overload gives
	 * "3.0,", and NumC(0.0001) gives "1.0E-4,", which Lua still reads as a number.
	 */
	private String NumC(double NC) { 
		return NC + ",";	
	}
	// Parses a space-separated reply, skipping its first and last token
	private double[] STR2DBL(String STR) { 
		
		// Splits on single spaces only; two spaces in a row yield an empty token, which
		// Double.valueOf rejects with NumberFormatException.
		String[] splitted = STR.split(" ");
        // Length is token count minus two: "v 1.5 -2 0 x" has five tokens and yields [1.5, -2.0,
        // 0.0]; two tokens yield an empty array, while an empty reply splits to one token and
        // throws NegativeArraySizeException.
        double[] DBL = new double[splitted.length-2];
        
		for(int i=1;i<splitted.length-1;i++) 
			DBL[i-1] = Double.valueOf(splitted[i]);
		
		return DBL;
	}
	
	/**
	 * Backslashes become forward slashes because inside a single-quoted Lua string a backslash
	 * starts an escape; "C:\work" is sent as setcurrentdirectory('C:/work').
	 */
	public void SetDirectory (String SetDir) { 
		String Lua = "setcurrentdirectory('" + SetDir.replace("\\", "/") + "')";
		CallFemm(Lua); 
	}
	/**
	 * Builds exactly the same command as Open.
	 */
	public void OpenDocument (String FileName) { 
		String Lua = "open('" + FileName.replace("\\", "/") + "')";
		CallFemm(Lua); 
	}
	public void ClearConsole() { 
		String Lua = "clearconsole()";
		CallFemm(Lua); 
	}
	/**
	 * Builds exactly the same command as Create; the int prints without a decimal, so
	 * NewDocument(0) sends create(0).
	 */
	public void NewDocument (int Type) { 
		String Lua = "create(" + Type + ")";
		CallFemm(Lua); 
	}
	public void Create (int Type) { 
		String Lua = "create(" + Type + ")";
		CallFemm(Lua); 
	}
	
	public void HideConsole () { 
		String Lua = "hideconsole()";
		CallFemm(Lua); 
	}
	
	public void HidePointProps () { 
		String Lua = "hidepointprops()";
		CallFemm(Lua); 
	}
	/**
	 * The message goes between single quotes unchanged, without the slash conversion applied to
	 * file names.
	 */
	public void MessageBox (String Message) { 
		String Lua = "messagebox('" + Message + "')";
		CallFemm(Lua); 
	}
	public void Open (String FileName) { 
		String Lua = "open('" + FileName.replace("\\", "/") + "')";
		CallFemm(Lua); 
	}
	
	public void Pause () { 
		String Lua = "pause()";
		CallFemm(Lua); 
	}
	public void Print (String PrintString) { 
		String Lua = "print('" + PrintString + "')";
		CallFemm(Lua); 
	}
	
	public void Prompt (String Message) { 
		String Lua = "prompt('" + Message + "')";
		CallFemm(Lua); 
	}
	
	public void Quit () { 
		String Lua = "quit()";
		CallFemm(Lua); 
	}
	
	/**
	 * Value is an int, so it prints without a decimal point, for example setcompatibilitymode(1).
	 */
	public void SetCompatibilityMode (int Value) { 
		String Lua = "setcompatibilitymode(" + Value + ")";
		CallFemm(Lua); 
	}
	
	public void ShowConsole () { 
		String Lua = "showconsole()";
		CallFemm(Lua); 
	}
	
	public void ShowPointProps () { 
		String Lua = "showpointprops()";
		CallFemm(Lua); 
	}
	/**
	 * All but the last argument go through NumC for their trailing comma and the last is appended
	 * bare before the closing parenthesis: MiAddNode(1.5, 2) sends mi_addnode(1.5,2.0).
	 */
	public void MiAddNode (double x, double y) { 
		String Lua = "mi_addnode(" + NumC(x) + y + ")";
		CallFemm(Lua); 
	}
	public void MiAddSegment (double x1, double y1,double x2, double y2) { 
		String Lua = "mi_addsegment(" + NumC(x1) + NumC(y1) + NumC(x2) + y2 + ")";
		CallFemm(Lua); 
	}
	public void MiAddBlockLabel (double x, double y) { 
		String Lua = "mi_addblocklabel(" + NumC(x) + y + ")";
		CallFemm(Lua); 
	}
	/**
	 * Six numbers in parameter order with maxseg last, for example MiAddArc(0,0,1,0,90,1) sends
	 * mi_addarc(0.0,0.0,1.0,0.0,90.0,1.0).
	 */
	public void MiAddArc (double x1, double y1, double x2, double y2,double angle,double maxseg) { 
		String Lua = "mi_addarc(" + NumC(x1) + NumC(y1) + NumC(x2) +NumC(y2) + NumC(angle) + maxseg + ")";
		CallFemm(Lua); 
	}
	public void MiDeleteSelected () { 
		String Lua = "mi_deleteselected()";
		CallFemm(Lua); 
	}
	
	public void MiDeleteSelectedNodes () { 
		String Lua = "mi_deleteselectednodes()";
		CallFemm(Lua); 
	}
	public void MiDeleteSelectedLabels () { 
		String Lua = "mi_deleteselectedlabels()";
		CallFemm(Lua); 
	}
	public void MiDeleteSelectedSegments () { 
		String Lua = "mi_deleteselectedsegments()";
		CallFemm(Lua); 
	}
	public void MiDeleteSelectedArcSegments () { 
		String Lua = "mi_deleteselectedarcsegments()";
		CallFemm(Lua); 
	}
	public void MiClearSelectedArcSegments () { 
		String Lua = "mi_clearselected()";
		CallFemm(Lua); 
	}
	public void MiSelectSegment(double x,double y) { 
		String Lua = "mi_selectsegment(" + NumC(x) + y + ")";
		CallFemm(Lua); 
	}
	public void MiSelectNode(double x,double y) { 
		String Lua = "mi_selectnode(" + NumC(x) + y + ")";
		CallFemm(Lua); 
	}
	public void MiSelectLabel(double x,double y) { 
		String Lua = "mi_selectlabel(" + NumC(x) + y + ")";
		CallFemm(Lua); 
	}
	public void MiSelectArcSegment(double x,double y) { 
		String Lua = "mi_selectarcsegment(" + NumC(x) + y + ")";
		CallFemm(Lua); 
	}
	/**
	 * The int group number prints as mi_selectgroup(2), whereas the double-based MiSetGroup(2)
	 * sends mi_setgroup(2.0).
	 */
	public void MiSelectGroup(int n) { 
		String Lua = "mi_selectgroup(" + n + ")";
		CallFemm(Lua); 
	}
	public void MiSetNodeProp(String NodeProp,double GroupNo) { 
		String Lua = "mi_setnodeprop(" + QuoteC(NodeProp) + GroupNo + ")";
		CallFemm(Lua); 
	}
	/**
	 * Two quoted strings sit at positions one and four, each with QuoteC; Turns is last and bare,
	 * so MiSetBlockProp("Air",1,0,"",0,0,1) sends mi_setblockprop('Air',1.0,0.0,'',0.0,0.0,1.0).
	 */
	public void MiSetBlockProp(String BlockName,double AutoMesh,double MeshSize,String InCircuit,double MagDirection, double Group,double Turns) { 
		String Lua = "mi_setblockprop(" + QuoteC(BlockName) + NumC(AutoMesh) + NumC(MeshSize) + QuoteC(InCircuit) + NumC(MagDirection) + NumC(Group) + Turns + ")";
		CallFemm(Lua); 
	}
	public void MiSetSegmentProp(String PropName,double ElementSize,double AutoMesh,double Hide, double Group) { 
		String Lua = "mi_setsegmentprop(" + QuoteC(PropName) + NumC(ElementSize) + NumC(AutoMesh) + NumC(Hide) + Group + ")";
		CallFemm(Lua); 
	}
	
	public void MiSetArcSegmentProp(double MaxSegDeg,String PropName,double Hide, double Group) { 
		String Lua = "mi_setarcsegmentprop(" + NumC(MaxSegDeg) + QuoteC(PropName) + NumC(Hide) + Group + ")";
		CallFemm(Lua); 
	}
	public void MiSetGroup(double n) { 
		String Lua = "mi_setgroup(" + n + ")";
		CallFemm(Lua); 
	}
	/**
	 * Seven-argument form with acsolver last; the six-argument overload below drops it and ends
	 * with minangle instead.
	 */
	public void MiProbDef(double freq,String units,String ptype,double precision, double depth,double minangle,double acsolver) { 
		String Lua = "mi_probdef(" + NumC(freq) + QuoteC(units) + QuoteC(ptype) + NumC(precision) + NumC(depth) + NumC(minangle) + acsolver + ")";
		CallFemm(Lua); 
	}
	public void MiProbDef(double freq,String units,String ptype,double precision, double depth,double minangle) { 
		String Lua = "mi_probdef(" + NumC(freq) + QuoteC(units) + QuoteC(ptype) + NumC(precision) + NumC(depth) + minangle + ")";
		CallFemm(Lua); 
	}
	/**
	 * Doubles print with a decimal part, so MiAnalyze(1) sends mi_analyze(1.0).
	 */
	public void MiAnalyze (double Flag) { 
		String Lua = "mi_analyze(" + Flag + ")";
		CallFemm(Lua); 
	}
	public void MiLoadSolution () { 
		String Lua = "mi_loadsolution()";
		CallFemm(Lua); 
	}
	/**
	 * Same slash conversion as SetDirectory so the file name survives Lua string escaping.
	 */
	public void MiSaveAs (String FileName) { 
		String Lua = "mi_saveas('" + FileName.replace("\\", "/") + "')";
		
		CallFemm(Lua); 
	}
	public void MiCreateMesh () { 
		String Lua = "mi_createmesh()";
		CallFemm(Lua); 
	}
	public void MiShowMesh () { 
		String Lua = "mi_showmesh()";
		CallFemm(Lua); 
	}
	public void MiPurgeMesh () { 
		String Lua = "mi_purgemesh()";
		CallFemm(Lua); 
	}
	/**
	 * With EditAction as fifth argument; the overload below omits it and ends with Copies.
	 */
	public void MiCopyRotate (double bx,double by,double Angle,double Copies,double EditAction) { 
		String Lua = "mi_copyrotate(" + NumC(bx) + NumC(by) + NumC(Angle) + NumC(Copies) + EditAction + ")";
		CallFemm(Lua); 
	}
	public void MiCopyRotate (double bx,double by,double Angle,double Copies) { 
		String Lua = "mi_copyrotate(" + NumC(bx) + NumC(by) + NumC(Angle) + Copies + ")";
		CallFemm(Lua); 
	}
	public void MiCopyTranslate (double dx,double dy,double Copies,double EditAction) { 
		String Lua = "mi_copytranslate(" + NumC(dx) + NumC(dy) + NumC(Copies) +  EditAction + ")";
		CallFemm(Lua); 
	}
	public void MiCopyTranslate (double dx,double dy,double Copies) { 
		String Lua = "mi_copytranslate(" + NumC(dx) + NumC(dy) + Copies + ")";
		CallFemm(Lua); 
	}
	public void MiCreateRadius (double x,double y,double r) { 
		String Lua = "mi_createradius(" + NumC(x) + NumC(y) + r + ")";
		CallFemm(Lua); 
	}
	/**
	 * Same pattern as the other move and copy pairs: the shorter overload ends the list with the
	 * last remaining parameter.
	 */
	public void MiMoveRotate (double bx,double by,double ShiftAngle,double EditAction) { 
		String Lua = "mi_moverotate(" + NumC(bx) + NumC(by) + NumC(ShiftAngle) + EditAction + ")";
		CallFemm(Lua); 
	}
	public void MiMoveRotate (double bx,double by,double ShiftAngle) { 
		String Lua = "mi_moverotate(" + NumC(bx) + NumC(by) +  ShiftAngle + ")";
		CallFemm(Lua); 
	}
	public void MiMoveTranslate (double dx,double dy,double EditAction) { 
		String Lua = "mi_movetranslate(" + NumC(dx) + NumC(dy) + EditAction + ")";
		CallFemm(Lua); 
	}
	public void MiMoveTranslate (double dx,double dy) { 
		String Lua = "mi_movetranslate(" + NumC(dx) + dy + ")";
		CallFemm(Lua); 
	}
	public void MiScale (double bx,double by,double ScaleFactor,double EditAction) { 
		String Lua = "mi_scale(" + NumC(bx) + NumC(by) + NumC(ScaleFactor) + EditAction + ")";
		CallFemm(Lua); 
	}
	public void MiScale (double bx,double by,double ScaleFactor) { 
		String Lua = "mi_scale(" + NumC(bx) + NumC(by) + ScaleFactor + ")";
		CallFemm(Lua); 
	}
	public void MiMirror (double x1,double x2,double y1,double y2,double EditAction) { 
		String Lua = "mi_mirror(" + NumC(x1) + NumC(y1) + NumC(x2) + NumC(y2) + EditAction + ")";
		CallFemm(Lua); 
	}
	public void MiMirror (double x1,double x2,double y1,double y2) { 
		String Lua = "mi_mirror(" + NumC(x1) + NumC(y1) + NumC(x2) + y2 + ")";
		CallFemm(Lua); 
	}
	public void MiSetEditMode (String EditMode) { 
		String Lua = "mi_seteditmode(" + EditMode + ")";
		CallFemm(Lua); 
	}
	public void MiZoomNatural () { 
		String Lua = "mi_zoomnatural()";
		CallFemm(Lua); 
	}
	public void MiZoomOut () { 
		String Lua = "mi_zoomout()";
		CallFemm(Lua); 
	}
	public void MiZoomIn () { 
		String Lua = "mi_zoomin()";
		CallFemm(Lua); 
	}
	public void MiZoom (double x1,double y1,double x2,double y2) { 
		String Lua = "mi_zoom(" + NumC(x1) + NumC(y1) + NumC(x2) + y2 + ")";
		CallFemm(Lua); 
	}
	public void MiShowGrid () { 
		String Lua = "mi_showgrid()";
		CallFemm(Lua); 
	}
	
	public void MiHideGrid () { 
		String Lua = "mi_hidegrid()";
		CallFemm(Lua); 
	}
	
	/**
	 * Builds the quotes inline, giving the same text that Quote would produce, for example
	 * mi_gridsnap('x').
	 */
	public void MiGridSnap (String Flag) { 
		String Lua = "mi_gridsnap('" + Flag + "')";
		CallFemm(Lua); 
	}
	
	/**
	 * Density goes first with its comma and the quoted Type ends the list.
	 */
	public void MiSetGrid (double Density,String Type) { 
		String Lua = "mi_setgrid(" + NumC(Density) + Quote(Type) + ")";
		CallFemm(Lua);
	}
	
	public void MiRefreshView () { 
		String Lua = "mi_refreshview()";
		CallFemm(Lua);
	}
	
	public void MiMinimize () { 
		String Lua = "mi_minimize()";
		CallFemm(Lua);
	}
	
	public void MiMaximize () { 
		String Lua = "mi_maximize()";
		CallFemm(Lua);
	}
	
	public void MiRestore () { 
		String Lua = "mi_restore()";
		CallFemm(Lua);
	}
	
	public void MiResize (double Width, double Height) { 
		String Lua = "mi_resize(" + NumC(Width) + Height + ")";
		CallFemm(Lua);
	}
	
	/**
	 * Returns CallFemm's reply text, so a reply starting with "e" arrives with the "FEMM returns:
	 * " prefix.
	 */
	public String MiGetMaterial (String MaterialName) 
	{
		String Lua = "mi_getmaterial(" + Quote(MaterialName) + ")";
		return CallFemm(Lua);
	}
	
	/**
	 * Fullest material form; each overload below drops the final parameter and appends the new
	 * last one bare, so MiAddMaterial("Air",1,1) sends mi_addmaterial('Air',1.0,1.0).
	 */
	public void MiAddMaterial (String Name, double mux, double muy, double hc, double js, 
			                   double conductivity, double lamd, double phih, double lamfill, 
			                   double lamtype, double phihx, double phihy, double nstr, double doubledwire) 
	{
		String Lua = "mi_addmaterial(" + QuoteC(Name) + NumC(mux) + NumC(muy) + NumC(hc) + NumC(js)
		+ NumC(conductivity) + NumC(lamd) + NumC(phih) + NumC(lamfill) + NumC(lamtype)
		+ NumC(phihx) + NumC(phihy) + NumC(nstr) + doubledwire + ")";
		CallFemm(Lua);
	}
	
	public void MiAddMaterial (String Name, double mux, double muy, double hc, double js, 
	                           double conductivity, double lamd, double phih, double lamfill, 
	                           double lamtype, double phihx, double phihy, double nstr) 
	{
		String Lua = "mi_addmaterial(" + QuoteC(Name) + NumC(mux) + NumC(muy) + NumC(hc) + NumC(js)
		+ NumC(conductivity) + NumC(lamd) + NumC(phih) + NumC(lamfill) + NumC(lamtype)
		+ NumC(phihx) + NumC(phihy) + nstr + ")";
		CallFemm(Lua);
	}
	
	public void MiAddMaterial (String Name, double mux, double muy, double hc, double js, 
							   double conductivity, double lamd, double phih, double lamfill, 
				               double lamtype, double phihx, double phihy) 
	{
		String Lua = "mi_addmaterial(" + QuoteC(Name) + NumC(mux) + NumC(muy) + NumC(hc) + NumC(js)
		+ NumC(conductivity) + NumC(lamd) + NumC(phih) + NumC(lamfill) + NumC(lamtype)
		+ NumC(phihx) + phihy + ")";
		CallFemm(Lua);
	}
	
	public void MiAddMaterial (String Name, double mux, double muy, double hc, double js, 
			                   double conductivity, double lamd, double phih, double lamfill, 
			                   double lamtype, double phihx) 
	{
		String Lua = "mi_addmaterial(" + QuoteC(Name) + NumC(mux) + NumC(muy) + NumC(hc) + NumC(js)
		+ NumC(conductivity) + NumC(lamd) + NumC(phih) + NumC(lamfill) + NumC(lamtype)
		+ phihx + ")";
		CallFemm(Lua);
	}
	
	public void MiAddMaterial (String Name, double mux, double muy, double hc, double js, 
							   double conductivity, double lamd, double phih, double lamfill, 
				               double lamtype) 
	{
		String Lua = "mi_addmaterial(" + QuoteC(Name) + NumC(mux) + NumC(muy) + NumC(hc) + NumC(js)
		+ NumC(conductivity) + NumC(lamd) + NumC(phih) + NumC(lamfill) + lamtype + ")";
		CallFemm(Lua);
	}
	
	public void MiAddMaterial (String Name, double mux, double muy, double hc, double js, 
			                   double conductivity, double lamd, double phih, double lamfill) 
	{
		String Lua = "mi_addmaterial(" + QuoteC(Name) + NumC(mux) + NumC(muy) + NumC(hc) + NumC(js)
		+ NumC(conductivity) + NumC(lamd) + NumC(phih) + lamfill + ")";
		CallFemm(Lua);
	}
	public void MiAddMaterial (String Name, double mux, double muy, double hc, double js, 
            double conductivity, double lamd, double phih) 
	{
	String Lua = "mi_addmaterial(" + QuoteC(Name) + NumC(mux) + NumC(muy) + NumC(hc) + NumC(js)
	+ NumC(conductivity) + NumC(lamd) + phih + ")";
	CallFemm(Lua);
	}
	public void MiAddMaterial (String Name, double mux, double muy, double hc, double js, 
            double conductivity, double lamd) 
	{
	String Lua = "mi_addmaterial(" + QuoteC(Name) + NumC(mux) + NumC(muy) + NumC(hc) + NumC(js)
	+ NumC(conductivity) + lamd + ")";
	CallFemm(Lua);
	}
	public void MiAddMaterial (String Name, double mux, double muy, double hc, double js, 
            double conductivity) 
	{
	String Lua = "mi_addmaterial(" + QuoteC(Name) + NumC(mux) + NumC(muy) + NumC(hc) + NumC(js)
	+ conductivity + ")";
	CallFemm(Lua);
	}
	public void MiAddMaterial (String Name, double mux, double muy, double hc, double js) 
	{
	String Lua = "mi_addmaterial(" + QuoteC(Name) + NumC(mux) + NumC(muy) + NumC(hc)
	+ js + ")";
	CallFemm(Lua);
	}
	
	public void MiAddMaterial (String Name, double mux, double muy, double hc) 
	{
	String Lua = "mi_addmaterial(" + QuoteC(Name) + NumC(mux) + NumC(muy)
	+ hc + ")";
	CallFemm(Lua);
	}
	public void MiAddMaterial (String Name, double mux, double muy) 
	{
	String Lua = "mi_addmaterial(" + QuoteC(Name) + NumC(mux)
	+ muy + ")";
	CallFemm(Lua);
	}
	public void MiAddMaterial (String Name, double mux) 
	{
	String Lua = "mi_addmaterial(" + QuoteC(Name)
	+ mux + ")";
	CallFemm(Lua);
	}
	/**
	 * With only the name left it uses Quote, so no trailing comma: mi_addmaterial('Air').
	 */
	public void MiAddMaterial (String Name) 
	{
	String Lua = "mi_addmaterial(" + Quote(Name) + ")";
	CallFemm(Lua);
	} 
	
	/**
	 * Sends one command per point, taking the first number from row 0 and the second from row 1 at
	 * the same index; the loop length comes from row 0, so row 1 needs at least as many entries.
	 * {{0,1},{0,100}} with "Fe" sends mi_addbhpoint('Fe',0.0,0.0) then
	 * mi_addbhpoint('Fe',1.0,100.0).
	 */
	public void MiAddBHPoint(String BlockName, double[][] BHCurve) 
	{
		for (int i=0; i<BHCurve[0].length; i++)
			CallFemm("mi_addbhpoint(" + QuoteC(BlockName) + NumC(BHCurve[0][i]) + BHCurve[1][i] + ")"); 
	}
	
	public void MiClearBHPoints(String BlockName)
	{
		String Lua = "mi_clearbhpoints(" + Quote(BlockName) + ")";
		CallFemm(Lua);
	}
	
	public void MiAddPointProp (String PointPropName, double potential, double currentDensity)
	{
		String Lua = "mi_addpointprop(" + QuoteC(PointPropName) + NumC(potential) + currentDensity + ")";
		CallFemm(Lua);
	}
	
	/**
	 * Ten arguments: the quoted name, eight numbers with commas, and BdryFormat bare at the end.
	 */
	public void MiAddBoundProp (String PropName, double A0, double A1, double A2, double Phi,
			double Mu, double Sig, double c0, double c1, double BdryFormat)
	{
		String Lua = "mi_addboundprop(" + QuoteC(PropName) + NumC(A0) + NumC(A1) + NumC(A2) + NumC(Phi) 
		+ NumC(Mu) + NumC(Sig) + NumC(c0) + NumC(c1) + BdryFormat + ")";
		CallFemm(Lua);
	}
	
	public void MiAddCircProp (String CircuitName, double current, double CircuitType)
	{
		String Lua = "mi_addcircprop(" + QuoteC(CircuitName) + NumC(current) + CircuitType + ")";
		CallFemm(Lua);
	}
	
	public void MiDeleteMaterial (String MaterialName) {
		CallFemm("mi_deletematerial(" + Quote(MaterialName) + ")");
	}
	
	public void MiDeleteBoundProp (String PropName) {
		CallFemm("mi_deleteboundprop(" + Quote(PropName) + ")");
	}
	public void MiDeleteCircuit (String CircuitName) {
		CallFemm("mi_deletecircuit(" + Quote(CircuitName) + ")");
	}
	public void MiDeletePointProp (String PointPropName) {
		CallFemm("mi_deletepointprop(" + Quote(PointPropName) + ")");
	}
	/**
	 * PropNum is a double, so MiModifyMaterial("Fe",0,2) sends mi_modifymaterial('Fe',0.0,2.0).
	 */
	public void MiModifyMaterial(String BlockName, double PropNum, double Value) {
		CallFemm("mi_modifymaterial(" + QuoteC(BlockName) + NumC(PropNum) + Value + ")");
	}
	public void MiModifyBoundProp (String BdryName, double PropNum, double Value) {
		CallFemm("mi_modifyboundprop(" + QuoteC(BdryName) + NumC(PropNum) + Value + ")");
	}
	
	public void MiModifyPointProp (String PointName, double PropNum, double Value) {
		CallFemm("mi_modifypointprop(" + QuoteC(PointName) + NumC(PropNum) + Value + ")");
	}
	public void MiModifyCircProp (String CircName, double PropNum, double Value) {
		CallFemm("mi_modifycircprop(" + QuoteC(CircName) + NumC(PropNum) + Value + ")");
	}
	/**
	 * File names in these save and read commands get the same backslash-to-slash conversion before
	 * quoting.
	 */
	public void MiSaveBitMap (String FileName) {
		CallFemm("mi_savebitmap('" + FileName.replace("\\", "/") + "')");
	}
	public void MiSaveMetaFile (String FileName) {
		CallFemm("mi_savemetafile('" + FileName.replace("\\", "/") + "')");
	}
	public void MiClose () {
		CallFemm("mi_close()");
	}	
	public void MiShowNames (double Flag) {
		CallFemm("mi_shownames(" + Flag + ")");
	}
	public void MiReadDXF (String FileName) {
		CallFemm("mi_readdxf('" + FileName.replace("\\", "/") + "')");
	}
	
	public void MiSaveDXF (String FileName) {
		CallFemm("mi_savedxf('" + FileName.replace("\\", "/") + "')");
	}
	
	/**
	 * Three numbers in parameter order, Ri last.
	 */
	public void MiDefineOuterSpace (double Zo,double Ro,double Ri) {
		CallFemm("mi_defineouterspace(" + NumC(Zo) + NumC(Ro) + Ri + ")");
	}
	
	public void MiAttachOuterSpace () {
		CallFemm("mi_attachouterspace()");
	}
	
	public void MiDetachOuterSpace () {
		CallFemm("mi_detachouterspace()");
	}
//	Postprocessor Commands

	public String MoLineIntegral (double Type) {
		// Returns the raw reply text; callers parse it themselves.
		return CallFemm("mo_lineintegral(" + Type + ")");
	}
	
	public String MoBlockIntegral (double Type) {
		return CallFemm("mo_blockintegral(" + Type + ")");
	}
	
	public double[] MoGetPointValues (double X, double Y) {
		// The reply goes straight to STR2DBL, so an "e" reply, prefixed by CallFemm as "FEMM
		// returns: ...", always reaches the non-numeric token "returns:" and throws
		// NumberFormatException.
		return STR2DBL(CallFemm("mo_getpointvalues(" + NumC(X) + Y + ")"));
	}
	
	public void MoMakePlot (double PlotType, double NumPoints, String FileName, double FileFormat) {
		// FileName uses QuoteC here because FileFormat follows it; the overload below ends with
		// the file name and so uses Quote.
		CallFemm("mo_makeplot(" + NumC(PlotType) + NumC(NumPoints) + QuoteC(FileName.replace("\\", "/")) + FileFormat +")");
	}
	
	public void MoMakePlot (double PlotType, double NumPoints, String FileName) {
		CallFemm("mo_makeplot(" + NumC(PlotType) + NumC(NumPoints) + Quote(FileName.replace("\\", "/")) + ")");
	}
	
	/**
	 * Without a file name the command ends with NumPoints.
	 */
	public void MoMakePlot (double PlotType, double NumPoints) {
		CallFemm("mo_makeplot(" + NumC(PlotType) + NumPoints + ")");
	}
	public String MoGetProblemInfo () {
		return CallFemm("mo_getprobleminfo()");
	}
	public double[] MoGetCircuitProperties (String Circuit) {
		// Parsed the same way as point values: first and last tokens dropped, the rest converted
		// to doubles.
		String STR =  CallFemm("mo_getcircuitproperties(" + Quote(Circuit) + ")");
		return STR2DBL(STR);
	}
	
	/**
	 * The mode is a double, so MoSetEditMode(1) sends mo_seteditmode(1.0).
	 */
	public void MoSetEditMode (double Mode) {
		CallFemm("mo_seteditmode(" + Mode + ")");
	}
	
	public void MoSelectBlock (double x, double y) {
		CallFemm("mo_selectblock(" + NumC(x) + y + ")");
	}
	
	public void MoGroupSelectBlock (double n) {
		CallFemm("mo_groupselectblock(" + n + ")");
	}
	
	public void MoAddContour (double x, double y) {
		CallFemm("mo_addcontour(" + NumC(x) + y + ")");
	}
	
	public void MoBendContour (double Angle, double Step) {
		CallFemm("mo_bendcontour(" + NumC(Angle) + Step + ")");
	}
	
	public void MoSelectPoint (double x, double y) {
		CallFemm("mo_selectpoint(" + NumC(x) + y + ")");
	}
	
	public void MoClearContour () {
		CallFemm("mo_clearcontour()");
	}
	
	public void MoClearBlock () {
		CallFemm("mo_clearblock()");
	}
	
	public void MoZoomNatural () {
		CallFemm("mo_zoomnatural()");
	}
	public void MoZoomIn () {
		CallFemm("mo_zoomin()");
	}
	public void MoZoomOut () {
		CallFemm("mo_zoomout()");
	}
	
	public void MoZoom (double x1, double y1, double x2, double y2) {
		CallFemm("mo_zoom(" + NumC(x1) + NumC(y1) + NumC(x2) + y2 + ")");
	}
	
	public void MoShowMesh () {
		CallFemm("mo_showmesh()");
	}
	
	public void MoHideMesh () {
		CallFemm("mo_hidemesh()");
	}
	
	public void MoShowPoints () {
		CallFemm("mo_showpoints()");
	}
	
	public void MoHidePoints () {
		CallFemm("mo_hidepoints()");
	}
	
	public void MoSmooth (String Flag) {
		// Flag is wrapped by Quote, for example mo_smooth('x').
		CallFemm("mo_smooth(" + Quote(Flag) + ")");
	}
	
	public void MoShowGrid () {
		CallFemm("mo_showgrid()");
	}
	
	public void MoHideGrid () {
		CallFemm("mo_hidegrid()");
	}
	
	public void MoGridSnap (String Flag) {
		CallFemm("mo_gridsnap(" + Quote(Flag) + ")");
	}
	
	public void MoSetGrid (double Density,String Type) {
		CallFemm("mo_setgrid(" + NumC(Density) + Quote(Type) + ")");
	}
	
	public void MoHideDensityPlot () {
		CallFemm("mo_hidedensityplot()");
	}
	
	public void MoShowDensityPlot (double Legend, double Gscale, double Upper_B, double Lower_B, String Type) {
		// Four numbers with commas followed by the quoted Type as the last argument.
		CallFemm("mo_showdensityplot(" + NumC(Legend) + NumC(Gscale) + NumC(Upper_B) + NumC(Lower_B) + Quote(Type) + ")");
	}
	public void MoHideContourPlot () {
		CallFemm("mo_hidecontourplot()");
	}
	public void MoShowContourPlot (double NumContours, double Lower_A, double Upper_A, String Type) {
		// Three numbers then the quoted Type, in the same order as the parameters.
		CallFemm("mo_showcontourplot(" + NumC(NumContours) + NumC(Lower_A) + NumC(Upper_A) + Quote(Type) + ")");
	}
	public void MoShowVectorPlot (double Type, double ScaleFactor) {
		CallFemm("mo_showvectorplot(" + NumC(Type) + ScaleFactor + ")");
	}
	
	public void MoMinimize () {
		CallFemm("mo_minimize()");
	}
	public void MoMaximize () {
		CallFemm("mo_maximize()");
	}
	public void MoRestore () {
		CallFemm("mo_restore()");
	}
	
	public void MoResize (double Width, double Height) {
		CallFemm("mo_resize(" + NumC(Width) + Height + ")");
	}
	
	public void MoClose () {
		CallFemm("mo_close()");
	}
	
	public void MoRefreshView () {
		CallFemm("mo_refreshview()");
	}
	
	public void MoReload () {
		CallFemm("mo_reload()");
	}
	
	public void MoSaveBitMap (String FileName) {
		CallFemm("mo_savebitmap('" + FileName.replace("\\", "/") + "')");
	}
	
	public void MoSaveMetaFile (String FileName) {
		CallFemm("mo_savemetafile('" + FileName.replace("\\", "/") + "')");
	}
	
	public void MoShowNames (double Flag) {
		CallFemm("mo_shownames(" + Flag + ")");
	}
	
	public String MoNumNodes () {
		// The count comes back as reply text, not a number; callers must parse it.
		return CallFemm("mo_numnodes()");
	}
	
	public String MoNumElements () {
		return CallFemm("mo_numelements()");
	}
	
	public String MoGetNode (double n) {
		// n is a double, so MoGetNode(3) sends mo_getnode(3.0).
		return CallFemm("mo_getnode(" + n + ")");
	}
	
	public String MoGetElement (double n) {
		return CallFemm("mo_getelement(" + n + ")");
	}
	
}
