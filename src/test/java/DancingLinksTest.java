/*
 * Checks the DancingLinks exact-cover matrix using small matrices built from bit strings: the
 * helper adds one named column per character, then one row per string, named r1, r2 and so on. The
 * tests cover build-order and width errors, the column chosen for branching, and the printed state
 * after a row is selected. They also run a search before and after selecting a row, with the
 * reporter collecting each cover and clearSelectedRows putting the column sizes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DancingLinksTest {

    /** Knuth's example: columns A to G, one exact cover r1 r4 r5. */
    static final String[] KNUTH = {"0010110", "1001001", "0110010", "1001000", "0100001", "0001101"};

    /**
     * Columns go in before any row, since buildOrderAndWidthAreChecked expects a column added
     * after a row to be refused.
     */
    static DancingLinks matrix(String columns, String... rows) throws Exception {
        DancingLinks links = new DancingLinks();
        links.setTraceLevel(0);
        for (char c : columns.toCharArray())
            links.addColumn("" + c);
        for (int r = 0; r < rows.length; r++)
            links.addRow(bytes(rows[r]), "r" + (r + 1));
        return links;
    }

    /**
     * Maps each '0' or '1' to the byte 0 or 1 by subtracting the character '0'; other characters
     * are not checked, so "12" would give 1 and 2.
     */
    static byte[] bytes(String bits) {
        byte[] values = new byte[bits.length()];
        for (int k = 0; k < values.length; k++)
            values[k] = (byte) (bits.charAt(k) - '0');
        return values;
    }

    /**
     * Joins each column's name and entry count, e.g. "A2 B2 ", into one string that can be
     * compared before and after a change.
     */
    static String sizes(DancingLinks links) {
        String s = "";
        for (DancingLinks.Header h : links.cols)
            s += h.getName() + h.getSize() + " ";
        return s;
    }

    @Test
    public void printStateShowsVisibleColumnsAndRowsLeft() throws Exception {
        // Selecting r2 (0101) covers B and D, so only A and C stay visible; r3 (0110) drops out
        // because it also has B, leaving r1 and r4, printed by their bits in A and C as 11 and 10.
        DancingLinks links = matrix("ABCD", "1010", "0101", "0110", "1000");
        links.selectRow(links.rows.get(1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is swapped to capture the printout and restored in finally, so later tests
        // print normally even if printState throws.
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            links.printState();
        } finally {
            System.setOut(old);
        }
        String nl = System.lineSeparator();
        assertEquals("Columns:" + nl + "A C " + nl + "Matrix:" + nl + "r1  11" + nl + "r4  10" + nl,
                out.toString());
    }

    @Test
    public void buildOrderAndWidthAreChecked() throws Exception {
        DancingLinks links = matrix("AB", "10");
        // Each misuse must throw DancingLinksException: a column after the first row, a row of
        // three bits for two columns, and a row after selectRow.
        try {
            links.addColumn("C");
            fail("column after row");
        } catch (DancingLinks.DancingLinksException e) { }
        try {
            links.addRow(bytes("101"), "wide");
            fail("wrong width");
        } catch (DancingLinks.DancingLinksException e) { }
        links.selectRow(links.rows.get(0));
        try {
            links.addRow(bytes("01"), "late");
            fail("row after selectRow");
        } catch (DancingLinks.DancingLinksException e) { }
    }

    @Test
    public void chooseColumnPicksFewestEntries() throws Exception {
        // X holds three entries and Y holds one, so the column with the fewest entries is Y.
        DancingLinks links = matrix("XY", "10", "10", "11");
        assertEquals("Y", links.chooseColumn().getName());
        assertEquals("A2 B2 C2 D3 E2 F2 G3 ", sizes(matrix("ABCDEFG", KNUTH)));
    }

    @Test
    public void searchAfterSearchReportsOneCoverAndClearRestoresSizes() throws Exception {
        DancingLinks links = matrix("ABCDEFG", KNUTH);
        final List<List<DancingLinks.Row>> found = new ArrayList<List<DancingLinks.Row>>();
        links.setReporter(new DancingLinks.SolutionReporter() {
            public void notify(List<DancingLinks.Row> solution) {
                found.add(solution);
            }
        });
        String before = sizes(links);
        // Knuth's matrix has the single cover r1 r4 r5, so each search is expected to report
        // exactly one solution.
        links.search();
        DancingLinks.Row r4 = links.rows.get(3);
        // With r4 preselected, the second search's cover must still have three rows and must start
        // with the selected row.
        links.selectRow(r4);
        links.search();
        assertEquals(2, found.size());
        List<DancingLinks.Row> second = found.get(1);
        assertEquals(3, second.size());
        assertEquals(r4, second.get(0));
        // Undoing the selection must bring every column count back to its value before either
        // search.
        links.clearSelectedRows();
        assertEquals(before, sizes(links));
    }
}
