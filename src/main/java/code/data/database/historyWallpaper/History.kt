package code.data.database.historyWallpaper

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * 배경화면 이력.
 * - imageId : 이미지고유번호
 * - ext : 확장자
 * - size : 크기
 * - img : 이미지
 * - imgThumb : 썸네일
 * - tags : 태그문자열
 * - timeFavourite: 즐겨찾기들어간 시간
 * - timeHistory : 이력 추가한 시간
 * - timeRecord : 기록 시간
 */
@Entity(tableName = "history")
data class History(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "historyId")
    var historyId: Long = 0,
    @ColumnInfo(name = "imageId")
    var imageId: Long = 0,
    @ColumnInfo(name = "name")
    var name: String = "",
    @ColumnInfo(name = "ext")
    var ext: String = "",
    @ColumnInfo(name = "type")
    var type: String = "",
    @ColumnInfo(name = "size")
    var size: Long = 0,
    @ColumnInfo(name = "img")
    var img: String = "",
    @ColumnInfo(name = "imgThumb")
    var imgThumb: String = "",
    @ColumnInfo(name = "tags")
    var tags: String = "",
    @ColumnInfo(name = "timeFavourite")
    var timeFavourite: Long = 0,
    @ColumnInfo(name = "timeHistory")
    var timeHistory: Long = 0,
    @ColumnInfo(name = "timeRecord")
    var timeRecord: Long = 0
)
