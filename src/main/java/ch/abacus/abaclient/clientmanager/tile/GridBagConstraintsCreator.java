/*
 * Builds GridBagConstraints that place a component at a grid cell with a given column and row
 * span; all other fields keep the GridBagConstraints defaults.
 */
package ch.abacus.abaclient.clientmanager.tile;

import java.awt.GridBagConstraints;

public class GridBagConstraintsCreator {

    public static GridBagConstraints createGBC(int x, int y, int widthx, int widthy) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = widthx;
        constraints.gridheight = widthy;
        return constraints;
    }

    /**
     * Covers exactly one cell: createGBC(2, 1) gives gridx 2, gridy 1 and a 1-by-1 span.
     */
    public static GridBagConstraints createGBC(int x, int y) {
        return createGBC(x,y,1,1);
    }
}
