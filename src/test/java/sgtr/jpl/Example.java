/*
 * Drives JFemm through one whole job: it draws a triangle, makes the label at (7,3) air carrying
 * the coil circuit with 100 turns, saves and solves the model, then prints the field values at
 * that point and the coil's circuit properties.
 */
package sgtr.jpl;

import java.util.Arrays;

/**
 * A coil in air, solved as a planar magnetostatic problem: the way a FEMM user drives JFemm.
 */
public class Example {

	public static void main(String[] args) {
		JFemm femm = new JFemm();
		femm.OpenFemm();
		femm.NewDocument(0);
		femm.MiProbDef(0, "millimeters", "planar", 1.0E-8, 10, 30);
		femm.MiAddMaterial("Air", 1, 1);
		femm.MiAddCircProp("coil", 2.5, 1);
		femm.MiAddNode(0, 0);
		femm.MiAddNode(10, 0);
		femm.MiAddNode(10, 10);
		femm.MiAddSegment(0, 0, 10, 0);
		femm.MiAddSegment(10, 0, 10, 10);
		femm.MiAddSegment(10, 10, 0, 0);
		femm.MiAddBlockLabel(7, 3);
		// The label is selected first because FEMM applies MiSetBlockProp to the labels that are
		// selected.
		femm.MiSelectLabel(7, 3);
		femm.MiSetBlockProp("Air", 1, 0, "coil", 0, 0, 100);
		femm.MiSaveAs("coil.fem");
		femm.MiAnalyze(1);
		femm.MiLoadSolution();
		System.out.println("B at (7,3): " + Arrays.toString(femm.MoGetPointValues(7, 3)));
		System.out.println("coil: " + Arrays.toString(femm.MoGetCircuitProperties("coil")));
		femm.CloseFemm();
	}
}
