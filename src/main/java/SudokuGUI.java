/*
 * Swing front end that runs the solver on the thread calling main while the event thread handles
 * the window. main schedules setup on the event thread and parks its own thread in solver, waiting
 * on this object's monitor. Pressing Solve parses the fields into nBoxes and calls notify; the
 * solver thread selects those givens, runs solveOne and posts showSolution back to the event
 * thread. Pressing Solve while a search runs requests a stop instead.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Main application code that uses Sudoku9x9for9 to solve Sudoku puzzles.
 * 
 */
public class SudokuGUI implements ActionListener {

    JFrame frame;

    /**
     * Indexed [x][y], x across and y down, like nBoxes and the grid from convertSolution.
     */
    JTextField[][] boxes;

    JButton solveButton;

    JButton clearButton;

    JButton quitButton;

    JButton aboutButton;

    ImageIcon aboutIcon;

    int edge;

    Sudoku9x9for9 puzzle;

    /**
     * -1 marks an empty cell, otherwise a digit 1..9.
     */
    int[][] nBoxes;

    /**
     * True from wakeup until the solver loops back to wait; solve() reads it to turn the button
     * into a stop request.
     */
    volatile boolean working = false;

    Thread solverThread;

    public static void main(String[] argv) {
        final SudokuGUI gui = new SudokuGUI();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                gui.setup();
            }
        });

        // Never returns: the main thread becomes the solver thread.
        gui.solver();
    }

    SudokuGUI() {
        // Building the 729-row matrix happens here, before any window is shown.
        puzzle = new Sudoku9x9for9();
        solverThread = Thread.currentThread();
        URL url = SudokuGUI.class.getResource("redsky81.jpg");
        aboutIcon = new ImageIcon(url);
    }

    void printNBoxes() {
        for (int i = 0; i < edge; i++) {
            for (int j = 0; j < edge; j++) {
                int val = nBoxes[j][i];
                if (val == -1)
                    System.out.print("_");
                else
                    System.out.print(new Integer(val).toString());
            }
            System.out.println();
        }
    }

    /**
     * Synchronized so wait here and notify in solve use the same monitor; wait releases it while
     * idle.
     */
    synchronized void solver() {
        while (true) {
            try {
                working = false;
                wait();
                working = true;
                
                // Undoes the previous run's selections so the givens below start from the full
                // matrix.
                puzzle.clearSelection();
                for (int i = 0; i < edge; i++) {
                    for (int j = 0; j < edge; j++) {
                        int digit = nBoxes[i][j];
                        if (digit != -1) {
                        // i is x and j is y, matching selectBox's argument order.
                        puzzle.selectBox(digit, i+1, j+1);
                        }
                    }
                }
                
                // Do the solving
                final int[][] solution = puzzle.solveOne();
                
                // update the GUI...
                SwingUtilities.invokeLater(new Runnable() {
                        // Swing components are updated on the event thread, not from this solver
                        // thread.
                        public void run() {showSolution(solution); }
                    });
            } catch (InterruptedException e) {
            }
        }
    }

    public void setup() {
        edge = Sudoku9x9for9.EDGE;
        boxes = new JTextField[edge][edge];
        nBoxes = new int[edge][edge];
        //
        // Create a window with an edge of text fields and buttons
        // [solve] [clear] [quit] [about]
        //
        frame = new JFrame("SudokuSolver"); 
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel pane = (JPanel) frame.getContentPane();
        pane.setLayout(new BorderLayout());
        pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JPanel northPane = new JPanel();
        northPane.setAlignmentX(0.5f);
        // Grid Layout is EdgexEdge
        northPane.setLayout(new GridLayout(edge, edge));

        // Set up Text Fields
        for (int i = 0; i < edge; i++) {
            for (int j = 0; j < edge; j++) {
                JTextField jt = new JTextField(2); // width
                // GridLayout fills row by row, so the inner j runs across: boxes[j][i] is column j
                // of row i.
                boxes[j][i] = jt;
                nBoxes[j][i] = -1;
                northPane.add(jt);
            }
        }

        pane.add(northPane);

        // Buttons on furthest south panel.
        JPanel southPane = new JPanel();
        southPane.setAlignmentX(0.5f);

        JButton btn = new JButton("Solve");
        btn.addActionListener(this);
        southPane.add(btn);
        solveButton = btn;

        btn = new JButton("Clear");
        btn.addActionListener(this);
        southPane.add(btn);
        clearButton = btn;

        btn = new JButton("Quit");
        btn.addActionListener(this);
        southPane.add(btn);
        quitButton = btn;

        URL url = SudokuGUI.class.getResource("About16.gif");
        ImageIcon icon = new ImageIcon(url, "About");
        btn = new JButton(icon);
        btn.addActionListener(this);
        southPane.add(btn);
        aboutButton = btn;

        pane.add(southPane, BorderLayout.PAGE_END);

        // The first pack lays out the buttons so quitButton has a real height for sizing the about
        // button.
        frame.pack();

        //
        // size the about button from its icon and the height of the others.
        //
        Dimension d = new Dimension((int) (icon.getIconWidth() * 1.4), quitButton.getSize().height);
        // Width is 1.4 times the icon width, truncated: an icon 20 pixels wide gives 28.
        aboutButton.setMaximumSize(d);
        aboutButton.setPreferredSize(d);

        // Packs again so the new preferred size takes effect.
        frame.pack();
        frame.setVisible(true);

    }

    public void actionPerformed(ActionEvent evt) {
        Object object = evt.getSource();

        if (object == solveButton) {
            solve();
        } else if (object == clearButton) {
            clear();
        } else if (object == aboutButton) {
            JOptionPane.showMessageDialog(frame, "SudokuSolver v 1.0\n(c) 2006 Sam Placeholder",
                    "About SudokuSolver", JOptionPane.INFORMATION_MESSAGE, aboutIcon);
        } else if (object == quitButton) {
            System.exit(0);
        } else {
            assert false: object;
        }
    }

    void solve() {
        // While a search runs the same button stops it; solveOne still returns and showSolution
        // resets the label.
        if (working) {
            // stop the solver.
            puzzle.stop();
            solveButton.setText("Solve");
            return;
        }
        
        for (int i = 0; i < edge; i++) {
            for (int j = 0; j < edge; j++) {
                int val = -1;
                String text = boxes[i][j].getText();
                // An empty field sets its nBoxes entry to -1, so an erased given is not kept.
                if (text != null && !text.equals("")) {
                    
                    try {
                        val = Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        // Unparseable text becomes 0 so it falls into the bad-input branch below.
                        val = 0;
                    }
                    if (val >= 1 && val <= Sudoku9x9for9.NUM_DIGITS)
                        nBoxes[i][j] = val;
                    else {
                        System.err.println("Bad box input: " + text);
                        nBoxes[i][j] = -1;
                    }
                    
                } else {
                    nBoxes[i][j] = -1;
                }

            }
        }
        
        solveButton.setText("Stop");
        // notify needs this monitor, which the solver thread gave up in wait.
        synchronized (this) {
            notify();
        }
    }

    void clear() {
        for (int i = 0; i < edge; i++) {
            for (int j = 0; j < edge; j++) {
                boxes[j][i].setText("");
                nBoxes[j][i] = -1;
            }
        }
    }

    void showSolution(int[][] solution) {
        // Null when the search found no solution or was stopped before one.
        if (solution == null) {
            // no solution was found or the search was stopped
            solveButton.setText("Solve");
            return;
        }
        for (int i = 0; i < edge; i++) {
            for (int j = 0; j < edge; j++) {
                int solVal = solution[i][j];
                int orig = nBoxes[i][j];
                // A given must match the digit the solution puts in its cell.
                assert orig == -1 || orig == solVal :
                    "At c" + i + " r" + j + " " + orig + " != " + solVal;
                boxes[i][j].setText((new Integer(solVal)).toString());
            }
        }
        solveButton.setText("Solve");
    }
}
