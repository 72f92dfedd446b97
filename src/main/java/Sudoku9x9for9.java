/*
 * Models a 9x9 Sudoku as an exact-cover matrix for DancingLinks and reads solutions back into a
 * grid. setup builds 324 constraint columns and 729 candidate rows, one per digit per cell, in a
 * fixed order that selectBox indexes directly. Givens are entered by selecting their rows, then
 * solve or solveOne run the search. The instance is its own reporter: notify stores the latest
 * solution and convertSolution decodes it from the row names.
 */
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
Solve the 9x9 Sudoku problem with the DLX algorithm.
*/
public class Sudoku9x9for9 implements DancingLinks.SolutionReporter {

    public static final int NUM_DIGITS = 9;
    public static final int EDGE = 9;
    
    /**
     * Calculated: 9*9 = 81 for unique box digit combinations; 9*9 = 81 for
     * row-digit combos; 9*9 = 81 for column-digit combos; 9*9 = 81 for the 3x3
     * submatrix combos: 81+81+81+81 = 324.
     */
    static final int NUM_COLS = 324;

    /** One row for each digit in each box: 9*9*9 = 729. */
    static final int NUM_ROWS = NUM_DIGITS * NUM_DIGITS * NUM_DIGITS;

    /** Maps a row to it's specification in a byte array. */
    HashMap<DancingLinks.Row, byte[]> rowmap = new HashMap<DancingLinks.Row, byte[]>();

    DancingLinks links;

    /**
     * Filled in row, column, digit order, so index 81*row + 9*col + digit, all 0-based, finds a
     * candidate.
     */
    DancingLinks.Row[] rows;

    /**
     * Last list passed to notify.
     */
    List<DancingLinks.Row> solution;

    /**
     * Reads the static tracelevel now, so main must set it before creating a solver.
     */
    public Sudoku9x9for9() {
        try {
            links = new DancingLinks();
            links.setTraceLevel(tracelevel);
            links.setReporter(this);
            setup();
        } catch (DancingLinks.DancingLinksException e) {
            assert false : e;
        }
    }

    public static void main(String argv[]) throws DancingLinks.DancingLinksException {
        if (argv.length > 0) {
            try {
                tracelevel = Integer.parseInt(argv[0]);
            } catch (NumberFormatException e) {
                System.out.println("Error: Couldn't parse argument as number");
                System.exit(1);
            }
        }

        // the constructor builds the matrix.
        Sudoku9x9for9 solver = new Sudoku9x9for9();
        // The givens are covered before the search starts, so only grids extending them are found.
        solver.setExample();

        long start = System.currentTimeMillis();
        solver.solve();
        long end = System.currentTimeMillis();
        System.out.println("Search complete (" + (end - start) + "ms)");

    }

    static int tracelevel = 1;

    void setup() throws DancingLinks.DancingLinksException {
        // Define the Columns
        // There are conceptually 4 groups, each with 81 elements: the 81 board
        // positions, each digit in each column, each digit in each row,
        // each digit in each 3x3 submatrix.
        // 81+81+81+81 = 324 columns.

        // First the 81 board position columns
        for (int x = 1; x <= NUM_DIGITS; x++) {
            // across
            for (int y = 1; y <= NUM_DIGITS; y++) {
                // down
                String colName = "" + y + x;
                // Index 9*(x-1)+(y-1); the row test below uses col + 9*row for this group, so x is
                // the board row and y the board column.
                links.addColumn(colName);
            }
        }
        // Next the 81 column-digit columns
        for (int x = 1; x <= NUM_DIGITS; x++) {
            // across
            for (int y = 1; y <= NUM_DIGITS; y++) {
                // down
                String colName = "" + y + "c" + x;
                // Index 81 + 9*(x-1)+(y-1), matched by 81 + k + 9*col below, so y is the digit and
                // x the board column.
                links.addColumn(colName);
            }
        }
        // Next the 81 row-digit columns
        for (int x = 1; x <= NUM_DIGITS; x++) {
            // across (rows)
            for (int y = 1; y <= NUM_DIGITS; y++) {
                // down
                String colName = "" + y + "r" + x;
                // Index 162 + 9*(x-1)+(y-1), matched by 162 + k + 9*row below, so y is the digit
                // and x the board row.
                links.addColumn(colName);
            }
        }
        // Next the 81 3x3 matrix columns
        for (int i = 1; i <= 3; i++) {
            // Vert
            for (int j = 1; j <= 3; j++) {
                // Horiz
                for (int k = 1; k <= NUM_DIGITS; k++) {
                    // Digit
                    String colName = "" + (k) + "#" + j + i;
                    // Index 243 + 27*(i-1) + 9*(j-1) + (k-1), matched by 243 + k + 9*(3*(row/3) +
                    // col/3) below, so i picks the band of three rows and j the stack of three
                    // columns.
                    links.addColumn(colName);
                }
            }
        }

        assert links.numColumns() == NUM_COLS;

        // Prepare to add rows
        rows = new DancingLinks.Row[NUM_ROWS];
        // Matrix is 324 wide and 729 deep
        int numRow = 0;

        // Add rows
        // For each digit at each position
        byte val[] = new byte[NUM_COLS];
        // Iterate over row, column and digit variables
        for (int row = 0; row < NUM_DIGITS; row++) {
            // by each row
            for (int col = 0; col < NUM_DIGITS; col++) {
                // by each column
                for (int k = 0; k < NUM_DIGITS; k++) {
                    // by each digit: must be unique in square, row, column, box
                    for (int i = 0; i < NUM_COLS; i++) {
                        // Sets exactly four 1s per candidate, one in each group. Example: row 4,
                        // col 7, k 2 (digit 3) sets 43, 81+2+63 = 146, 162+2+36 = 200, and with
                        // box 3*1+2 = 5, 243+2+45 = 290.
                        if (i == (col + NUM_DIGITS * row)
                                || ((NUM_DIGITS * NUM_DIGITS) + (k + NUM_DIGITS * col) == i)
                                || ((2 * (NUM_DIGITS * NUM_DIGITS) + (k + NUM_DIGITS * row)) == i)
                                || (3 * (NUM_DIGITS * NUM_DIGITS)
                                        + (k + NUM_DIGITS * ((NUM_DIGITS / 3) * (row / (NUM_DIGITS / 3)) + (col / (NUM_DIGITS / 3)))) == i)) {
                            val[i] = 1;
                        } else {
                            val[i] = 0;
                        }
                    }

                    // The name is digit@xy with x = col+1 and y = row+1, e.g. 3@85;
                    // convertSolution parses it by character position.
                    DancingLinks.Row r = links.addRow(val, "" + (k + 1) + "@" + (col + 1) + (row + 1));
                    rowmap.put(r, val.clone());
                    rows[numRow++] = r;
                }
            }
        }
        assert links.numRows() == NUM_ROWS;
    }


    /** Choose the digit, x 1-based and y 1-based */
    public void selectBox(int digit, int x, int y) throws IllegalArgumentException {
        // With 0-based values, rows[81*y + 9*x + digit] is the candidate built with row = y, col =
        // x, k = digit. Example: selectBox(6, 2, 1) gives 9*(9*0+1)+5 = 14, the row named 6@21.
        digit--; x--; y--;
        links.selectRow(rows[NUM_DIGITS * (NUM_DIGITS * y + x) + digit]);
    }

    public void clearSelection() {
        links.clearSelectedRows();
    }

    /**
     * Run though a hard-coded example.
     */
    void setExample() {
        // Arguments are digit, then x across and y down, both 1-based.
        selectBox(6, 2, 1);
        selectBox(1, 4, 1);
        selectBox(4, 6, 1);
        selectBox(5, 8, 1);
        selectBox(8, 3, 2);
        selectBox(3, 4, 2);
        selectBox(5, 6, 2);
        selectBox(6, 7, 2);
        selectBox(2, 1, 3);
        selectBox(1, 9, 3);
        selectBox(8, 1, 4);
        selectBox(4, 4, 4);
        selectBox(7, 6, 4);
        selectBox(6, 9, 4);
        selectBox(6, 3, 5);
        selectBox(3, 7, 5);
        selectBox(7, 1, 6);
        selectBox(9, 4, 6);
        selectBox(1, 6, 6);
        selectBox(4, 9, 6);
        selectBox(5, 1, 7);
        selectBox(2, 9, 7);
        selectBox(7, 3, 8);
        selectBox(2, 4, 8);
        selectBox(6, 6, 8);
        selectBox(9, 7, 8);
        selectBox(4, 2, 9);
        selectBox(5, 4, 9);
        selectBox(8, 6, 9);
        selectBox(7, 8, 9);
    }

    /**
     * Characters 0, 2 and 3 of each name are the digit, x and y. The list holds the preselected
     * rows too, so a complete cover sets all 81 cells. Example: 3@85 sets sudoku[7][4] = 3.
     */
    static int[][] convertSolution(List<DancingLinks.Row> solution) {
        if (solution == null)
            return null;
        int[][] sudoku = new int[EDGE][EDGE];

        Iterator<DancingLinks.Row> iter = solution.iterator();
        while (iter.hasNext()) {
            DancingLinks.Row row = iter.next();
            String rowName = row.getName();
            // Extract digit value along with box coordinates.
            int value;
            int x; // Coordinates are 1-base
            int y;
            try {
                value = Integer.parseInt(rowName.substring(0, 1));
                x = Integer.parseInt(rowName.substring(2, 3));
                y = Integer.parseInt(rowName.substring(3, 4));
            } catch (NumberFormatException e) {
                throw new RuntimeException(e);
            }
            sudoku[x - 1][y - 1] = value;
        }
        return sudoku;
    }

    public void solve() {
        // Runs the search over every solution; each one replaces this.solution through notify, and
        // nothing is returned.
        links.setStopOnSolution(false);
        links.search();
    }

    /**
     * Searches until the first solution is found and returns it as a grid
     * indexed by x and y, or null if there is none.
     */
    public int[][] solveOne() {
    	links.setStopOnSolution(true);
        // Reset so a search that ends without reporting a solution returns null.
        solution = null;
        links.search();
        return convertSolution(solution);
    }

    public void stop() {
        links.stop();
    }

    /**
     * Called by DancingLinks for each solution found during search.
     */
    public void notify(List<DancingLinks.Row> solution) {
        this.solution = solution;
    }
}
