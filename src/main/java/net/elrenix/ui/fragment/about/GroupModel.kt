/*
 * All fields have defaults, so each class has a no-argument constructor; data is never null, but
 * groups may be.
 */
package net.elrenix.ui.fragment.about

/**
 * Reply of the "groups" request: the community groups a user can join.
 */
class GroupModel(val data: DataBean = DataBean()) {
    class DataBean(val groups: List<GroupsBean>? = null) {
        class GroupsBean(val title: String = "", val uri: String = "")
    }
}
