/*
 * Room DAO for image_category: bulk insert, a live query of all rows, and a delete-all that
 * returns the count.
 */
package code.data.database.category;

import io.reactivex.Flowable;

import java.util.List;

public interface ImageCategoryDao {
    void insertAll(List<ImageCategory> categoryList);

    Flowable<List<ImageCategory>> getAll();

    int deleteAll();

}
