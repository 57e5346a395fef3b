package welratec.trakzee.models

import com.google.gson.annotations.SerializedName

/**
 * One admin with the receivers below it: admin sub users, resellers, and under each reseller its
 * sub users and companies, each company with its sub users and drivers.
 */
class AddAnnouncementItemNew {
    @SerializedName("admin_id")
    var adminId: Int = 0

    @SerializedName("admin_name")
    var adminName: String = ""

    @SerializedName("sub_user")
    var subUser: ArrayList<User> = arrayListOf()

    @SerializedName("reseller")
    var reseller: ArrayList<Reseller> = arrayListOf()

    class User {
        @SerializedName("id")
        var id: Int = 0

        @SerializedName("name")
        var name: String = ""
    }

    class Reseller {
        @SerializedName("id")
        var id: Int = 0

        @SerializedName("name")
        var name: String = ""

        @SerializedName("sub_user")
        var subUser: ArrayList<User> = arrayListOf()

        @SerializedName("company")
        var company: ArrayList<Company> = arrayListOf()
    }

    class Company {
        @SerializedName("id")
        var id: Int = 0

        @SerializedName("name")
        var name: String = ""

        @SerializedName("sub_user")
        var subUser: ArrayList<User> = arrayListOf()

        @SerializedName("driver")
        var driver: ArrayList<User> = arrayListOf()
    }
}
