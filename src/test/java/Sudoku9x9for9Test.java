/*
 * Runs the nine-by-nine Sudoku solver through main and on its own thread, checking what each trace
 * level prints and that stop ends a long search. The static tracelevel is shared by all tests, so
 * it is reset after each one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class Sudoku9x9for9Test {

    @After
    public void resetTraceLevel() {
        Sudoku9x9for9.tracelevel = 1;
    }

    static String[] runMain(String level) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            Sudoku9x9for9.main(new String[] {level});
        } finally {
            System.setOut(old);
        }
        // The output is trimmed so that the final line break leaves no empty last element, then
        // split on any line break.
        return out.toString().trim().split("\\R");
    }

    @Test
    public void mainPrintsTheSolutionAtLevelOneAndOnlyTheTimeAtZero() throws Exception {
        String[] lines = runMain("1");
        assertEquals(2, lines.length);
        // Splitting with limit -1 keeps trailing empties, so the part count minus one is the
        // number of matches: 81 cells, each printed as a space, a digit, @ and two coordinate
        // digits.
        assertEquals(81, lines[0].split(" [1-9]@[1-9][1-9]", -1).length - 1);
        assertTrue(lines[1].startsWith("Search complete"));

        lines = runMain("0");
        assertEquals(1, lines.length);
        assertTrue(lines[0].startsWith("Search complete"));
    }

    @Test(timeout = 20000)
    public void stopEndsTheSearchOfAnEmptyBoard() throws Exception {
        Sudoku9x9for9.tracelevel = 0;
        final Sudoku9x9for9 solver = new Sudoku9x9for9();
        Thread t = new Thread(new Runnable() {
            public void run() {
                solver.solve();
            }
        });
        t.start();
        // An empty board has a huge number of solutions, so after half a second the search is
        // expected to still be running; stop must then end it within the ten-second join.
        Thread.sleep(500);
        assertTrue(t.isAlive());
        solver.stop();
        t.join(10000);
        assertFalse(t.isAlive());
    }
}
