package data;

import java.util.List;

/**
 * A table read page by page: column names and the rows of one page, each row one cell per column.
 */
public interface SelectionStore {

    int getPageCount();

    List<String[]> getPageRows(int page);

    int getColumnCount();

    String getColumnName(int column);
}
