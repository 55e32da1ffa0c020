// Stand-in for the pdmaster library's DrawIngInterface: told when PathDrawingView's drawing starts (true) and ends (false).
package com.martin.pdmaster;

public interface DrawIngInterface {
    void DrawingLinsener(boolean hasStart);
}
