/*
 * Drives the Sudoku window as a user would. The window is built on the Swing event thread, a
 * separate thread runs the solver loop, and every read or write of a text field or button goes
 * through invokeAndWait. Each test types the example givens, presses Solve and checks the board.
 * The test waits for the solver thread to block before clicking, then polls the button label to
 * learn when solving ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

public class SudokuGUITest {

    /** Sudoku9x9for9.setExample's givens as digit, x across, y down, 1-based. */
    static final int[][] GIVENS = {
        {6, 2, 1}, {1, 4, 1}, {4, 6, 1}, {5, 8, 1}, {8, 3, 2}, {3, 4, 2}, {5, 6, 2}, {6, 7, 2},
        {2, 1, 3}, {1, 9, 3}, {8, 1, 4}, {4, 4, 4}, {7, 6, 4}, {6, 9, 4}, {6, 3, 5}, {3, 7, 5},
        {7, 1, 6}, {9, 4, 6}, {1, 6, 6}, {4, 9, 6}, {5, 1, 7}, {2, 9, 7}, {7, 3, 8}, {2, 4, 8},
        {6, 6, 8}, {9, 7, 8}, {4, 2, 9}, {5, 4, 9}, {8, 6, 9}, {7, 8, 9}};

    SudokuGUI gui;

    Thread solver;

    /** Starts the window as SudokuGUI.main does, with the solver on a daemon thread. */
    @Before
    public void start() throws Exception {
        gui = new SudokuGUI();
        onEdt(new Runnable() {
            public void run() {
                gui.setup();
            }
        });
        solver = new Thread(new Runnable() {
            public void run() {
                gui.solver();
            }
        });
        // Daemon, so a solver thread still waiting when a test ends does not keep the JVM alive.
        solver.setDaemon(true);
        solver.start();
    }

    /**
     * invokeAndWait blocks until r has run on the event thread, so each read or write is finished
     * before the test goes on.
     */
    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    String text(final int x, final int y) throws Exception {
        // The one-element array carries the text out of the anonymous Runnable, whose captured
        // locals must be final.
        final String[] t = new String[1];
        onEdt(new Runnable() {
            public void run() {
                // Fields are indexed [x-1][y-1], so x picks the column across and y the row down,
                // both 1-based.
                t[0] = gui.boxes[x - 1][y - 1].getText();
            }
        });
        return t[0];
    }

    void type(final int x, final int y, final String s) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                gui.boxes[x - 1][y - 1].setText(s);
            }
        });
    }

    void typeGivens() throws Exception {
        for (int[] g : GIVENS)
            type(g[1], g[2], "" + g[0]);
    }

    /** Presses Solve once the solver waits, then waits until the button reads Solve again. */
    void solveAndWait() throws Exception {
        // Spins until the solver thread is in WAITING, so the click arrives while the solver waits
        // for a request.
        while (solver.getState() != Thread.State.WAITING)
            Thread.sleep(10);
        onEdt(new Runnable() {
            public void run() {
                gui.solveButton.doClick();
            }
        });
        final boolean[] done = new boolean[1];
        // Polls every 10 ms for at most 1000 rounds, about ten seconds, reading the label on the
        // event thread; it is expected to read Solve again once solving is over.
        for (int k = 0; k < 1000 && !done[0]; k++) {
            Thread.sleep(10);
            onEdt(new Runnable() {
                public void run() {
                    done[0] = gui.solveButton.getText().equals("Solve");
                }
            });
        }
        assertTrue("solve finished", done[0]);
    }

    @Test(timeout = 30000)
    public void solvesTheExampleAndClearEmptiesTheFields() throws Exception {
        typeGivens();
        // A non-digit in the corner cell; the checks below require that cell to end up holding a
        // digit from 1 to 9.
        type(1, 1, "x");
        solveAndWait();
        for (int[] g : GIVENS)
            assertEquals("" + g[0], text(g[1], g[2]));
        // For each k, the three sets gather row k+1, column k+1 and box k+1, and each must be
        // exactly the digits 1 to 9.
        for (int k = 0; k < 9; k++) {
            Set<String> row = new HashSet<String>(), col = new HashSet<String>(),
                box = new HashSet<String>();
            for (int m = 0; m < 9; m++) {
                row.add(text(m + 1, k + 1));
                col.add(text(k + 1, m + 1));
                // Box k starts at x = 3*(k%3)+1 and y = 3*(k/3)+1, and cell m steps m%3 across and
                // m/3 down: k=4, m=5 gives x=6, y=5, inside the centre box.
                box.add(text(3 * (k % 3) + m % 3 + 1, 3 * (k / 3) + m / 3 + 1));
            }
            for (Set<String> s : new Set[] {row, col, box})
                assertEquals(new HashSet<String>(java.util.Arrays.asList(
                    "1", "2", "3", "4", "5", "6", "7", "8", "9")), s);
        }

        onEdt(new Runnable() {
            public void run() {
                gui.clearButton.doClick();
            }
        });
        for (int x = 1; x <= 9; x++)
            for (int y = 1; y <= 9; y++)
                assertEquals("", text(x, y));
    }

    @Test(timeout = 30000)
    public void anErasedGivenIsNotKept() throws Exception {
        typeGivens();
        // With 3 added at (1,1), the test expects that cell to keep the 3 and (2,2) to stay empty,
        // so the board is not filled in.
        type(1, 1, "3");
        solveAndWait();
        assertEquals("3", text(1, 1));
        assertEquals("", text(2, 2));

        // After the extra 3 is erased, solving again must put 9 in (1,1), so the earlier 3 is not
        // carried over as a given.
        type(1, 1, "");
        solveAndWait();
        assertEquals("9", text(1, 1));
    }
}
