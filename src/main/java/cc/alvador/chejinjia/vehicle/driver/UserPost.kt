/*
 * Holds a post's weight, author name, like state and likers; Gson reads userId from the user_id
 * key.
 */
package cc.alvador.chejinjia.vehicle.driver

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class UserPost {

    var weight : Int = 0
    var name : String = ""
    @SerializedName("user_id")
    var userId : String = ""
    var isLike : Boolean = false
    var isCurrentUserCreate = false
    var likes : ArrayList<String> = ArrayList()
}
