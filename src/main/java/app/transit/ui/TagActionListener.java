package app.transit.ui;

public interface TagActionListener {
    void onTagSelected(long tagId);

    void onTagEdit(long tagId);

    void onTagDelete(long tagId);
}
