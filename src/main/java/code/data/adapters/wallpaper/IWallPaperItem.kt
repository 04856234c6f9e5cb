package code.data.adapters.wallpaper

interface IWallPaperItem {
    /**
     * Where a wallpaper list comes from; each entry carries a distinct integer code, 0 through 6.
     */
    enum class From(val code: Int) {
        CATEGORY(0),            // Список категорий
        NEW(1),                 // Новые обои
        BEST(2),                // Лучшие обои
        RANDOM(3),              // Рандомные обои
        STREAM(4),              // Стрим
        FAVORITE(5),            // Любимые обои
        HISTORY(6);             // История обоев

        companion object
    }
}
