/*
 * Holds an exact-cover matrix as a grid of circular, doubly linked nodes and searches it with
 * recursive cover and uncover steps. Columns must all be added before any rows, and rows before
 * any row is selected. addRow threads each row's nodes into a horizontal ring and appends each
 * node to the bottom of its column's vertical ring. selectRow and search push nodes onto the
 * shared Out list and cover their columns, which unlinks them from the header ring anchored at
 * root; uncover reverses those pointer changes in the exact reverse order. Each complete cover
 * goes to the SolutionReporter as rows, and stopFlag ends the search early.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This is a framework for implementing the DLX algorithm.
 * 
 */
class DancingLinks {

    /**
     * A node in the table. The L and R links point to nodes in the same row
     * and the U and D links point to nodes in the same column. Column headers
     * are linked to each other through their L and R links.
     * 
     */
    static class Node {

        Node left;
        
        Node right;
        
        Node up;
        
        Node down;

        /**
         * For a body node this is the header of its column; a Header points it at itself, so
         * getColumn on any node of a vertical ring, header included, yields that header.
         */
        Header column;
        
        /**
         * Set only for body nodes created by addRow; headers and the root leave it null.
         */
        Row row;

        public Node() {
            init(null, null);
        }

        public Node(Header col) {
            init(col, null);
        }

        public Node(Header col, Row row) {
            init(col, row);
        }

        /**
         * All four links point back at this node, making one-element rings that insertToRight,
         * insertToLeft and appendNode can splice into without null checks.
         */
        void init(Header col, Row row) {
            this.left = this;
            this.right = this;
            this.up = this;
            this.down = this;
            this.column = col;
            this.row = row;
        }

        public Node getLeft() {
            return left;
        }

        public void setLeft(Node left) {
            this.left = left;
        }

        public Node getRight() {
            return right;
        }

        public void setRight(Node right) {
            this.right = right;
        }

        public Node getUp() {
            return up;
        }

        public void setUp(Node up) {
            this.up = up;
        }

        public Node getDown() {
            return down;
        }

        public void setDown(Node down) {
            this.down = down;
        }

        public Header getColumn() {
            return column;
        }

        public void setColumn(Header column) {
            this.column = column;
        }

        public Row getRow() {
            return row;
        }

        public void setRow(Row row) {
            this.row = row;
        }

        /**
         * Splices that between this node and its current right neighbour, overwriting that's own
         * links, so that must not still belong to another ring. Called on the last node of a ring,
         * it appends: ring A,B plus C becomes A,B,C.
         */
        public void insertToRight(Node that) {
            Node old = this.right;
            that.left = this;
            that.right = old;
            this.right = that;
            old.left = that;
        }

        /**
         * Mirror of insertToRight: that ends up between this node and its former left neighbour.
         */
        public void insertToLeft(Node that) {
            Node old = this.left;
            that.right = this;
            that.left = old;
            this.left = that;
            old.right = that;
        }
    }

    /**
     * Column headers are stored in the column field and have the size field
     * set.
     *
     */
    static class Header extends Node {
        
        /**
         * The number of nodes linked in the column: addRow counts each node it appends, and cover
         * and uncover call decSize and incSize once per node they unlink or relink; chooseColumn
         * compares these values.
         */
        int size;
        
        String name;

        public Header(String name) {
            super();
            this.name = name;
            this.size = 0;
            column = this;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void incSize() {
            size++;
        }

        public void decSize() {
            size--;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * header.up is always the bottom of the column ring, so that is linked in just above the
         * header and nodes stay in the order their rows were added.
         */
        public void appendNode(Node that) {
            Node old = this.up;
            this.up = that;
            that.down = this;
            old.down = that;
            that.up = old;
        }
    }

    /**
     * The first element in each Row points to the first Node in the row. The
     * row and first fields aren't normally needed because we start search from
     * the column header and go down to the body of the table.
     * 
     */
    public static class Row {
        String name;

        byte[] values;

        /**
         * Set by addRow to the node in the lowest-numbered column holding a 1; stays null for an
         * all-zero row, and selectRow dereferences it.
         */
        Node first;

        public Row(String name, byte[] values) {
            this.name = name;
            this.values = values;
        }

        public String getName() {
            return name;
        }

        public Node getFirst() {
            return first;
        }

        public void setFirst(Node first) {
            this.first = first;
        }
    }

    /**
    * Thrown when the matrix is built in the wrong order or with the wrong size. 
    */ 
    static class DancingLinksException extends Exception {
        public DancingLinksException(String message) {
            super(message);
        }
    }

    /** The matrix of rows. */
    ArrayList<Row> rows;

    /** The column headers. */
    ArrayList<Header> cols;

    /** The root header. */
    Header root;

    /**
     * The collection of nodes in the current solution or partial solution.
     */
    ArrayList<Node> Out;

    /** The interface where solutions are reported. */
    SolutionReporter reporter;

    /** 0 for silent, 1 normal, 2 verbose, ... */
    int traceLevel = 1;

    /** Whether to stop the search after the first solution.
     * This just sets the stopFlag to true which stops the search.
     */
    boolean stopOnSolution = false;

    /** the hook to stop the search */
    volatile boolean stopFlag = false;

    public DancingLinks() {
        rows = new ArrayList<Row>();
        cols = new ArrayList<Header>();
        Out = new ArrayList<Node>();
        init();
    }

    /**
     * Same as the no-argument constructor, with the reporter attached after the root exists.
     */
    public DancingLinks(SolutionReporter reporter) {
        rows = new ArrayList<Row>();
        cols = new ArrayList<Header>();
        Out = new ArrayList<Node>();
        init();
        this.reporter = reporter;
    }

    /**
     * Set up some components.
     */
    void init() {
        // search treats root.right == root as every column being covered.
        root = new Header("root");
        // Header's constructor already self-links through init; these calls set the same four
        // links again.
        root.setLeft(root);
        root.setRight(root);
        root.setUp(root);
        root.setDown(root);
    }

    /**
     * Gets the trace level.
     *
     * @return 0 is no tracing, larger is greater verbosity.
     * @see #setTraceLevel(int)
     */
    public int getTraceLevel() { return traceLevel; }

    /**
     * Set the trace level. The trace level determines the verbosity of 
     * reporting of search progress.
     *
     * @param traceLevel 0 is no tracing, larger is greater verbosity.
     * @see #getTraceLevel()
     */
    public void setTraceLevel(int traceLevel) { this.traceLevel = traceLevel; }

    /**
     * Globally-aware conditional output to stdout.
     * Chooses to output or not based on traceLevel.
     *
     * @param level level must be this high or higher to allow printing.
     * @param message actual message to print.
     */
    private void trace(int level, String message) {
        if (traceLevel >= level) {
            System.out.println(message);
        }
    }

    /**
     * Returns the reporter to be notified when a solution is found.
     * @return the instance registered or null if none.
     */
    public SolutionReporter getReporter() {
        return reporter;
    }

    /**
     * Sets the SolutionReporter to be notified when a solution is found.
     * @param reporter the reporter to notify, or null for none
     */
    public void setReporter(SolutionReporter reporter) {
        this.reporter = reporter;
    }

    /**
     * Gets the value of stopOnSolution
     *
     * @return the value of stopOnSolution
     */
    public boolean getStopOnSolution() {
        return stopOnSolution;
    }

    /**
     * Sets the value of stopOnSolution
     *
     * @param argstopOnSolution Value to assign to this.stopOnSolution
     */
    public void setStopOnSolution(boolean argstopOnSolution) {
        this.stopOnSolution = argstopOnSolution;
    }

    /**
     * Sets the value of stopFlag to request that a search stops at its next
     * opportunity.
     */
    public void stop() {
        this.stopFlag = true;
    }

    /**
     * The number of columns in the matrix.
     *
     * @return numColumns
     */
    public int numColumns() {
        return cols.size();
    }

    /**
     * The number of rows in the matrix.
     *
     * @return numRows
     */
    public int numRows() {
        return rows.size();
    }

    /**
     * Adds a column to the matrix.
     * It is an error to add a column after one or more rows have been added 
     * to the matrix.
     *
     * @param name Name of the column. Should be unique. 
     * @throws DancingLinksException If done after a row has been added.
     */
    public void addColumn(String name) throws DancingLinksException {
        // Rows already added have nodes only for existing columns and were checked against the old
        // width, so a later column could not be filled in for them.
        if (rows.size() > 0) 
            throw new DancingLinksException("Can't add columns after rows have been added.");
        Header col = new Header(name);
        // Inserting right of root's left neighbour appends at the end of the ring, so ring order
        // matches cols order and addRow can use cols.get(k) for entry k.
        root.getLeft().insertToRight(col);
        cols.add(col);
    }

    /**
     * Adds a row to the matrix. It is an error to add a row after one or more
     * rows have been selected. Represent the row contents with an array of
     * bytes indicated whether each entry is set [1] or not [0].
     *
     * @param values array with 1 for each set order and 0 for unset cells.
     * @param name Name of the row. Should be unique. 
     * @return Row that was added. The row name must be unique.
     * @throws DancingLinksException If values.length != numColumns i.e. if
     *     the values doesn't match the table width. Or if a row has been
     *     selected.
     *
     */
    public Row addRow(byte[] values, String name) throws DancingLinksException {
        if (values.length != cols.size())
            throw new DancingLinksException("row size does not match number of columns");
        // Selected rows have covered columns, so new nodes would be linked into rings that uncover
        // later rewrites from stored pointers.
        if (Out.size() > 0) 
            throw new DancingLinksException("can't add rows after selecting rows");

        Row row = new Row(name, values);
        rows.add(row);
        for (int k = 0; k < values.length; k++) {
            // Only exactly 1 creates a node; any other byte counts as empty. Example: values
            // {1,0,1} gives nodes in columns 0 and 2, with first pointing at the column-0 node.
            if (values[k] == 1) {
                // Add values to the columns. Columns doesn't have to be last element.
                Header col = cols.get(k);
                Node newnode = new Node(col, row);
                Node first = row.getFirst();
                if (first == null) {
                    row.setFirst(newnode);
                } else { 
                    // Append to the end of the circular list of the row.
                    first.getLeft().insertToRight(newnode);
                }
                col.appendNode(newnode);
                col.incSize();
            }

        }
        return row;
    }

    /**
     * "Select" a row and cover it's columns. This is the "include in emerging
     * solution" and de-selection is a "leave out of emerging solution". 
     *
     * @param row The row to include in the solution.
     */
    public void selectRow(Row row) {
        // The first node is pushed and its column covered before walking right through the rest;
        // clearSelectedRows undoes this by walking left and covering the first column last.
        Node rownode = row.getFirst();
        Out.add(rownode);

        cover(rownode.getColumn());

        for (Node j = rownode.getRight(); j != rownode; j = j.getRight()) {
            cover(j.getColumn());
        }

    }

    /**
     * Remove all selected rows from the emerging solution, last added first.
     */
    public void clearSelectedRows() {
        // Pops from the end of Out so the most recent covers are undone first, each row's columns
        // right to left and then its first column, the exact reverse of selectRow.
        while (Out.size() > 0) {
            Node last = Out.remove(Out.size() - 1);
            for (Node j = last.getLeft(); j != last; j = j.getLeft()) {
                uncover(j.getColumn());
            }
            uncover(last.getColumn());
        }
    }

    /**
     * Prints the visible columns in ring order, then every row still reachable from a visible
     * column as a 0/1 string over those columns. Covering unlinks each row of the covered column
     * from its other columns, so a row found here has no node in a covered column and every lookup
     * in h finds an index.
     */
    public void printState() {
        HashMap<Object, Object> h = new HashMap<Object, Object>();
        HashMap<Row, Node> firstNodes = new HashMap<Row, Node>();
        System.out.println("Columns:");
        int k = 0;
        Header col = (Header) root.getRight();
        while (col != root) {
            h.put(col, new Integer(k++));
            System.out.print(col.getName() + " ");

            Node node = col.getDown();
            while (node != col) {
                Row rn = node.getRow();
                // Columns are visited left to right, so the stored node is the row's node in its
                // leftmost visible column, where printing starts.
                if (firstNodes.get(rn) == null) 
                    firstNodes.put(rn, node);
                node = node.getDown();
            }
            col = (Header) col.getRight();
        }
        System.out.println();

        System.out.println("Matrix:");
        Iterator rowit = rows.iterator();
        while (rowit.hasNext()) {
            Row row = (Row) rowit.next();
            Node start = firstNodes.get(row);
            if (start == null) continue;
            System.out.print(row.getName() + "  ");
            Node j = start;
            int last = -1;
            int now = -1;
            // Walks right while column indices rise; wrapping back to start yields an index not
            // above last and ends the loop. Example: nodes in columns 1 and 3 of 5 print 0101, and
            // the tail loop adds 0, giving 01010.
            while (last < (now = ((Integer)h.get(j.getColumn())).intValue()) ) {
                for (int l = last + 1; l < now; l ++) System.out.print("0");
                System.out.print("1");
                last = now;
                j = j.getRight();
            }
            int end = h.size();
            for (int l = last + 1; l < end; l ++) System.out.print("0");
            System.out.println();
        }
    }

    /**
     * Starts the search at the level of the rows already selected. May take
     * many minutes before solutions are found.
     * 
     */
    public void search() {
        // Clears any earlier stop request, then starts at depth Out.size() so rows picked with
        // selectRow stay first in every reported solution.
        stopFlag = false;
        int start = Out.size();
        search(start);
        // The deepest rows tried stay in Out past start; drop them so only selectRow's rows remain.
        Out.subList(start, Out.size()).clear();
    }

    /**
     * The recursive part of the 'search' for solutions. X1 [Is the matrix
     * empty?] If no columns are left, report the solution and return.
     * X2 [Select a column, c.] Choose a column c to cover (see chooseColumn).
     * X3 [Cover c.] X4 [Include r in the partial solution.] For each row r in
     * column c, store r in Out, cover the other columns of r and search the
     * next level. X5 [Try again.] Uncover the columns of r and go on with the
     * next row of c, unless the search was stopped.
     *
     */
    void search(int level) {
        // An empty header ring means every column is covered by the rows in Out[0..level).
        if (root.getRight() == root) {
            reportSolution(level);
            return;
        }

        // c is removed from the header ring but keeps its vertical ring, so the loop below can
        // still walk its rows.
        Header c = chooseColumn();
        cover(c);

        for (Node r = c.getDown(); r != c && !stopFlag; r = r.getDown()) {
            // Out is used as a stack indexed by depth: the first visit to a depth appends and
            // later siblings overwrite that slot.
            if (Out.size() == level) {
                Out.add(r);
            } else {
                Out.set(level, r);
            }

            // r's own column is c, already covered above, so only the nodes to its right are
            // covered.
            for (Node j = r.getRight(); j != r; j = j.getRight()) {
                cover(j.getColumn());
            }
            search(level + 1);
            // Deeper levels write only to indices above level, so this reads back the same r, and
            // c is again the chosen column.
            r = Out.get(level);
            c = r.getColumn();

            // Walking left undoes the right-walking covers in reverse order, which uncover needs
            // to restore the links.
            for (Node j = r.getLeft(); j != r; j = j.getLeft()) {
                uncover(j.getColumn());
            }
        }
        // Runs after a stop as well, so the matrix returns to its state from before this level.
        uncover(c);
    }


    /**
     * Split out for easy replacement of algorithms, heuristics, etc. Currently,
     * choose the column with the fewest entries.
     *
     * @return chosen column
     */
    Header chooseColumn() {
        // The strict comparison keeps the leftmost column on ties. The result is null only for an
        // empty ring, which search checks before calling.
        int min = Integer.MAX_VALUE;
        Header c = null;
        for (Header j = (Header) root.getRight(); j != root; j = (Header) j.getRight()) {
            if (j.getSize() < min) {
                min = j.getSize();
                c = j;
            }
        }
        return c;
    }


    /**
     * Rejiggers the pointers so that any exterior links to the column don't
     * find it, and unlinks every row that has an entry in this column from
     * the other columns. The column's own links are kept so that uncover()
     * can undo this in reverse order.
     *
     * @param c Column to cover
     */
    void cover(Header c) {
        // The header is unlinked from its neighbours but keeps its own left and right, so uncover
        // can reinsert it at the same place.
        c.getRight().setLeft(c.getLeft());
        c.getLeft().setRight(c.getRight());

        // Every row with a node in c is dropped from each other column's vertical ring; its node
        // in c stays, so c still lists those rows for uncover.
        for (Node i = c.getDown(); i != c; i = i.getDown()) {
            for (Node j = i.getRight(); j != i; j= j.getRight()) {
                j.getDown().setUp(j.getUp());
                j.getUp().setDown(j.getDown());
                j.getColumn().decSize();
            }
        }

    }

    /**
     * Rejiggers the pointers so that any exterior links to the column do find
     * it again. Undoes cover() by processing the rows in reverse order and
     * trusting the column links.
     *
     * @param c Column to uncover
     */
    void uncover(Header c) {
        // Walks up and left, the reverse of cover's down and right, so each node is relinked
        // between the same neighbours it was removed from.
        for (Node i = c.getUp(); i != c; i = i.getUp()) {
            for (Node j = i.getLeft(); j != i; j = j.getLeft()) {
                j.getColumn().incSize();
                j.getDown().setUp(j);
                j.getUp().setDown(j);
            }
        }
        // The header goes back last, reversing cover's first step.
        c.getRight().setLeft(c);
        c.getLeft().setRight(c);
    }

    /**
     * level is the current depth; Out may still hold entries past it from earlier, deeper
     * branches, so only the first level nodes become rows. A fresh list is built per call.
     */
    void reportSolution(int level) {
        // Every active search frame checks stopFlag in its row loop, so setting it here unwinds
        // the whole recursion after this return.
        if (stopOnSolution) 
            stopFlag = true;
        
        ArrayList<Row> solution = new ArrayList<Row>();
        StringBuffer names = new StringBuffer("Solution:");
        for (int k = 0; k < level; k++) {
            Node node = Out.get(k);
            solution.add(node.getRow());
            names.append(" ").append(node.getRow().getName());
        }
        trace(1, names.toString());

        if (reporter != null) reporter.notify(solution);
    }

    /**
     * Interface for a solution reporter.
     */
    interface SolutionReporter {

        /**
         * Called once per solution with the rows of the complete cover, rows chosen by selectRow
         * first.
         */
        void notify(List<Row> solution);

    }
}
