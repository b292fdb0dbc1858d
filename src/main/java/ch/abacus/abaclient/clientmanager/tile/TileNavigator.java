/*
 * Tracks the selected tile position in a TileView's grid and moves it between cells that hold tile
 * data, skipping empty cells. The position is a Point with x as column and y as row, or
 * INVALID_POINT when nothing is selected. Vertical moves scan whole rows for the nearest occupied
 * cell: the same column first, then the nearest occupied cell to the left, then the nearest to the
 * right. Horizontal moves search only within the current row. After updating the point, the move
 * methods trigger a reset on the view's dispatcher so observers can redraw.
 */
package ch.abacus.abaclient.clientmanager.tile;

import java.awt.Point;

import javax.annotation.Nonnull;

public class TileNavigator
{
  /**
   * Sentinel meaning no selection; it is compared with equals, so any Point at (-1, -1) counts as
   * invalid.
   */
  public static final Point INVALID_POINT = new Point(-1, -1);
  private Point mCurrentPoint = INVALID_POINT;
  /**
   * Supplies the model (row count, column count, tile data) and the change dispatcher that the
   * moves notify.
   */
  private final TileView mTileView;

  public TileNavigator(final TileView tileView)
  {
    mTileView = tileView;
  }

  public Point currentPoint()
  {
    return mCurrentPoint;
  }

  /**
   * Stores the point as given, without checking that it lies in the grid or holds tile data, and
   * dispatches no reset.
   */
  public void setCurrentPoint(@Nonnull final Point newPoint)
  {
    mCurrentPoint = newPoint;
  }

  public void resetCurrentPoint()
  {
    mCurrentPoint = INVALID_POINT;
  }

  /**
   * When a point is selected but its cell is empty, tries to relocate to an occupied cell. It
   * tries the nearest one to the left in the same row, then to the right, then the nearest row
   * above, then below, stopping at the first that lands on tile data. Each failed attempt leaves
   * the point unchanged, so the next one starts from the same cell. If all four fail, the point
   * stays on the empty cell.
   */
  public void ifIsOnEmptyPlaceFindNextPoint()
  {
    if (!mCurrentPoint.equals(INVALID_POINT) && !pointHasElement(this.mCurrentPoint))
    {
      this.moveLeft();
      if (this.pointHasElement(this.mCurrentPoint))
      {
        return;
      }

      this.moveRight();
      if (this.pointHasElement(this.mCurrentPoint))
      {
        return;
      }

      this.moveUp();
      if (this.pointHasElement(this.mCurrentPoint))
      {
        return;
      }

      this.moveDown();
      if (this.pointHasElement(this.mCurrentPoint))
      {
        return;
      }

    }
  }

  public void moveUp()
  {
    // Without a selection, moving up does nothing, unlike moveDown, which selects the first tile.
    if (this.mCurrentPoint.equals(INVALID_POINT))
    {
      return;
    }

    Point testPoint = INVALID_POINT;
    // Scans upward from the row above and stops at the first row with an occupied cell. E.g. from
    // (3, 5), with row 4 empty and row 3 holding only (6, 3): row 4 fails all three tests, and row
    // 3 fails (3, 3) and the left search. The right search then returns (6, 3).
    for (int currentRow = mCurrentPoint.y - 1; currentRow >= 0; currentRow--)
    {
      testPoint = new Point(mCurrentPoint.x, currentRow);

      if (pointHasElement(testPoint))
      {
        break;
      }

      testPoint = nextPointLeft(testPoint);
      if (pointHasElement(testPoint))
      {
        break;
      }

      // The left search breaks out of the loop when it finds something, so here testPoint is still
      // the same-column point and the right search starts from it.
      testPoint = nextPointRigth(testPoint);
      if (pointHasElement(testPoint))
      {
        break;
      }
    }

    // Only an occupied hit changes the selection; if every row above is empty, the point stays and
    // no reset is dispatched.
    if (pointHasElement(testPoint))
    {
      this.mCurrentPoint = testPoint;
      this.mTileView.modelChangeEventDispatcher().dispatchReset();
    }
  }

  public void moveDown()
  {
    // With no selection, moving down selects the first occupied cell in row order: column 0 of
    // each row, then the first occupied cell to its right. E.g. with row 0 empty and tiles at
    // columns 2 and 4 of row 1, row 0 yields nothing and row 1 yields (2, 1).
    if (this.mCurrentPoint.equals(INVALID_POINT))
    {
      this.mCurrentPoint = new Point(0, 0);
      if (!pointHasElement(mCurrentPoint))
      {

        for (int row = 0; row < mTileView.model().rowCount(); row++)
        {
          this.mCurrentPoint = new Point(0, row);

          if (pointHasElement(mCurrentPoint))
          {
            break;
          }

          this.mCurrentPoint = nextPointRigth(this.mCurrentPoint);
          if (pointHasElement(mCurrentPoint))
          {
            break;
          }
        }
      }

      // When no row holds a tile, the last scanned cell is empty, so fall back to no selection;
      // the reset below is dispatched either way.
      if (!pointHasElement(this.mCurrentPoint))
      {
        this.mCurrentPoint = INVALID_POINT;
      }

      this.mTileView.modelChangeEventDispatcher().dispatchReset();
      return;
    }

    final int rowCount = mTileView.model().rowCount();
    // Already on the last row, so there is nothing below to search.
    if (this.mCurrentPoint.y + 1 >= rowCount)
    {
      return;
    }

    Point testPoint = this.mCurrentPoint;
    // Same per-row search as moveUp (same column, then left, then right), scanning downward from
    // the next row.
    for (int row = testPoint.y + 1; row < rowCount; row++)
    {
      testPoint = new Point(mCurrentPoint.x, row);

      if (pointHasElement(testPoint))
      {
        break;
      }

      testPoint = nextPointLeft(testPoint);
      if (pointHasElement(testPoint))
      {
        break;
      }

      testPoint = nextPointRigth(testPoint);
      if (pointHasElement(testPoint))
      {
        break;
      }

    }

    if (pointHasElement(testPoint))
    {
      this.mCurrentPoint = testPoint;
      mTileView.modelChangeEventDispatcher().dispatchReset();
    }
  }

  public void moveLeft()
  {
    if (this.mCurrentPoint.equals(INVALID_POINT))
    {
      return;
    }

    // Stays within the current row; if no occupied cell lies to the left, the point is unchanged
    // but a reset is still dispatched.
    this.mCurrentPoint = nextPointLeft(this.mCurrentPoint);
    mTileView.modelChangeEventDispatcher().dispatchReset();
  }

  public void moveRight()
  {
    if (this.mCurrentPoint.equals(INVALID_POINT))
    {
      return;
    }

    // Likewise to the right: no occupied cell further right leaves the point unchanged, and the
    // reset still fires.
    this.mCurrentPoint = nextPointRigth(this.mCurrentPoint);
    mTileView.modelChangeEventDispatcher().dispatchReset();
  }

  private boolean pointHasElement(@Nonnull final Point point)
  {
    // A cell counts as occupied exactly when the model returns non-null tile data for it.
    return mTileView.model().tileData(point) != null;
  }

  /**
   * Scans columns x+1 up to columnCount-1 in the same row and returns the first occupied cell.
   * When none is found it returns the given point itself rather than null, so callers test the
   * result with pointHasElement.
   */
  private Point nextPointRigth(@Nonnull final Point currentPoint)
  {
    final int columnCount = mTileView.model().columnCount();
    for (int currentX = currentPoint.x + 1; currentX < columnCount; currentX++)
    {
      final Point newTestPoint = new Point(currentX, currentPoint.y);
      if (pointHasElement(newTestPoint))
      {
        return newTestPoint;
      }
    }
    return currentPoint;
  }

  /**
   * Scans columns x-1 down to 0 in the same row (e.g. from x = 3 it tests 2, 1, 0) and returns the
   * first occupied one, or the given point unchanged.
   */
  private Point nextPointLeft(@Nonnull final Point currentPoint)
  {
    for (int currentX = currentPoint.x; currentX > 0; )
    {
      currentX--;
      final Point newTestPoint = new Point(currentX, currentPoint.y);
      if (pointHasElement(newTestPoint))
      {
        return newTestPoint;
      }
    }
    return currentPoint;
  }

  private Point nextSelectionPoint(@Nonnull final Point currentPoint)
  {
    final Point startPoint = (Point) currentPoint.clone();
    final int columnCount = mTileView.model().columnCount();
    final int rowCount = mTileView.model().rowCount();
    for (int currentX = currentPoint.x + 1, currentY = currentPoint.y; ; )
    {
      if (currentX >= columnCount)
      {
        // Next Row
        currentY++;
        currentX = 0;
        if (currentY > rowCount)
        {
          for (currentX = 0, currentY = 0; ; )
          {
            if (currentX >= columnCount)
            {
              currentY++;
              currentX = 0;
              if (currentY > startPoint.y)
              {
                return startPoint;
              }
            } else
            {
              final Point newTestPoint = new Point(currentX, currentY);
              if (pointHasElement(newTestPoint))
              {
                return newTestPoint;
              }
              currentX++;
            }
          }
        }

      } else
      {
        final Point newTestPoint = new Point(currentX, currentY);
        if (pointHasElement(newTestPoint))
        {
          return newTestPoint;
        }
        currentX++;
      }
    }
  }


  private Point previosSelectionPoint(@Nonnull final Point currentPoint)
  {
    final Point startPoint = (Point) currentPoint.clone();
    final int columnCount = mTileView.model().columnCount();
    final int rowCount = mTileView.model().rowCount();
    for (int currentX = currentPoint.x - 1, currentY = currentPoint.y; ; )
    {
      if (currentX < 0)
      {
        // Next Row
        currentY--;
        currentX = columnCount;
        if (currentY < 0)
        {
          for (currentX = columnCount, currentY = columnCount; ; )
          {
            if (currentX < 0)
            {
              currentY--;
              currentX = columnCount;
              if (currentY < startPoint.y)
              {
                return startPoint;
              }
            } else
            {
              final Point newTestPoint = new Point(currentX, currentY);
              if (pointHasElement(newTestPoint))
              {
                return newTestPoint;
              }
              currentX--;
            }
          }
        }

      } else
      {
        final Point newTestPoint = new Point(currentX, currentY);
        if (pointHasElement(newTestPoint))
        {
          return newTestPoint;
        }
        currentX--;
      }
    }
  }
}
