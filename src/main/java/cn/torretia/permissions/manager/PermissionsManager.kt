/*
 * Collects permission-request settings in a singleton through chained setters, then checks which
 * requested permissions are not yet granted and hands those to PermissionsActivity. A caller runs
 * init() first, which resets the dialog flags and callbacks, then the set methods, then
 * request(context, callback). The merged list of storage and other permissions is filtered against
 * current grants; if nothing remains the callback gets true at once, otherwise the activity starts
 * with the remaining list packed into PermissionsData. Because all settings live in one shared
 * object, a later configuration overwrites an earlier one.
 */
package cn.torretia.permissions.manager

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.torretia.permissions.data.PermissionsData
import cn.torretia.permissions.ui.PermissionsActivity

object PermissionsManager {
    private var isSdPermissions: Boolean = false
    private val sdPermissionsList = mutableListOf<String>()
    /**
     * Starts false, but init() sets it and isRefuseShowDialog to true, so the defaults depend on
     * whether init() was called.
     */
    private var isPrepositionShowDialog: Boolean = false
    private var isRefuseShowDialog: Boolean = false

    /**
     * These TextView callbacks are only stored and reset in this object; nothing here calls them.
     */
    var prepositionTextViewCall: ((titleTextView: TextView) -> Unit)? = null
    var refuseShowTextViewCall: ((titleTextView: TextView, tipTextView: TextView, cancelButton: TextView, confirmButton: TextView) -> Unit)? =
        null

    private var separateShowDialog: Boolean = false
    var separateTextViewCall: ((cancelButton: TextView, confirmButton: TextView, Item1TextView: TextView, Item2TextView: TextView) -> Unit)? =
        null
    /**
     * init() resets neither description nor permissionsList, so both keep their values from the
     * previous request until setPermissionsData replaces them.
     */
    private var description: String = ""
    private var permissionsList = emptyList<String>()

    private fun clearData(){
        this.isSdPermissions = false //是否申请sd卡权限
        this.sdPermissionsList.clear() //sd卡权限列表
        this.separateShowDialog = false//是否显示权限单拆解说
        this.separateTextViewCall = null
        this.isPrepositionShowDialog = true  //是否显示权限的预先提示框
        this.prepositionTextViewCall = null
        this.isRefuseShowDialog = true  //是否显示拒绝权限再次申请说明框
        this.refuseShowTextViewCall = null

    }

    /**
     * Receives the overall result; request stores it in this public field so code outside this
     * object can invoke it later.
     */
    var dataCall: ((Boolean) -> Unit)? = null

    private fun request(context: Context) {
        //筛选出未授权的权限
        val notPermissionsList = this.permissionsList.filter {
            ContextCompat.checkSelfPermission(
                context,
                it
            ) != PackageManager.PERMISSION_GRANTED
        }
        //如果掉没有需要申请的权限,则直接返回true
        if (notPermissionsList.isEmpty()) {
            dataCall?.invoke(true)
        } else {
            //赋值新的列表
            this.permissionsList = notPermissionsList
            //获取权限数据
            val data = PermissionsData(
                this.description, notPermissionsList as MutableList<String>,
                this.separateShowDialog, this.isPrepositionShowDialog, this.isRefuseShowDialog
            )
            //跳转界面,申请权限
            val intent = Intent(
                context,
                PermissionsActivity::class.java
            )
            // NEW_TASK lets startActivity work when the given context is not an Activity, such as
            // an application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("dataList", data)
            intent.putExtra("isSdPermissions", this.isSdPermissions)
            context.startActivity(intent)
        }
    }

    fun init():PermissionsManager{
        this.clearData()
        return this
    }

    fun request(context: Context, dataCall: (Boolean) -> Unit) {
        this.dataCall = dataCall
        // Storage permissions come first: with storage enabled on API 30 and [CAMERA] set, the
        // list becomes [WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA]; if only CAMERA is
        // already granted, the activity receives just the two storage entries.
        this.permissionsList = listOf(this.sdPermissionsList,this.permissionsList).flatten()
        if (this.permissionsList.isEmpty()) {
            // An empty merged list counts as success rather than an error, after a warning is
            // logged.
            Log.e("PermissionsManager==权限提示：","您没有申请任何权限。您确认是您想要的结果吗？我们会默认返回已经获得权限true")
            dataCall.invoke(true)
        } else {
            this.request(context)
        }
    }

    /**
     * 设置申请的权限列表 和 描述
     */
    fun setPermissionsData(
        description: String,
        permissionsList: List<String>
    ):PermissionsManager {
        this.description = description
        this. permissionsList = permissionsList
        return this
    }

    fun setPermissionsSdList(
        isSdPermissions: Boolean = true
    ):PermissionsManager {
        this.isSdPermissions = isSdPermissions
        // Clearing first keeps repeated calls from stacking duplicate entries.
        this.sdPermissionsList.clear()
        // API 33 and later use the per-media read permissions; older releases fall back to the
        // external storage read and write pair.
        val sdPermissionsList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            listOf(
                android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.READ_MEDIA_AUDIO
            )
        else
            listOf(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            )

        this.sdPermissionsList.addAll(sdPermissionsList)
        return this
    }

    /**
     *     是否显示权限的预先提示框
     */
    fun setPrepositionData(
        isPrepositionShowDialog: Boolean = true,
        prepositionTextViewCall: ((titleTextView: TextView) -> Unit)? = null
    ):PermissionsManager {
        this.isPrepositionShowDialog = isPrepositionShowDialog
        this.prepositionTextViewCall = prepositionTextViewCall
        return this
    }

    /**
     *    是否显示拒绝权限再次申请说明框
     */
    fun setRefuseData(
        isRefuseShowDialog: Boolean = true,
        refuseShowTextViewCall: ((titleTextView: TextView, tipTextView: TextView, cancelButton: TextView, confirmButton: TextView) -> Unit)? = null
    ):PermissionsManager {
        this.isRefuseShowDialog = isRefuseShowDialog
        this.refuseShowTextViewCall = refuseShowTextViewCall
        return this
    }


    /**
     *    是否显示权限单拆解说
     */
    fun setSeparateData(
        separateShowDialog: Boolean = false,
        separateTextViewCall: ((cancelButton: TextView, confirmButton: TextView, Item1TextView: TextView, Item2TextView: TextView) -> Unit)? = null
    ):PermissionsManager {
        this.separateShowDialog = separateShowDialog
        this.separateTextViewCall = separateTextViewCall
        return this
    }


}
