package cn.torretia.permissions.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import cn.torretia.permissions.R
import cn.torretia.permissions.manager.PermissionsManager

/**
 * Shown after a permission was refused; the agree button opens this app's system settings page.
 */
class PermanagerToastDialog(context: Context): Dialog(context, R.style.Dialog_Fullscreen) {
    private lateinit var llRefuseBg : ViewGroup
    private lateinit var tvBreak : TextView
    private lateinit var tvOk : TextView
    private lateinit var tvContentDes : TextView
    private lateinit var tvTitle : TextView
    private var content = ""
    private var dataCall : ((Boolean)->Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.permanager_dialog_toast)
        llRefuseBg = findViewById(R.id.llRefuseBg)
        tvOk = findViewById(R.id.tvOk)
        tvBreak = findViewById(R.id.tvBreak)
        tvTitle = findViewById(R.id.tvTitle)
        tvContentDes = findViewById(R.id.tvContent)

        tvOk.setOnClickListener {
            try {
                val intent = Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // The package: scheme targets this app's own details page in the settings.
                    val uri = Uri.parse("package:${context.packageName}")
                    data = uri
                }
                context.startActivity(intent)
            } catch (e: Exception) {
                // Fall back to the general application settings screen
                context.startActivity(Intent(Settings.ACTION_APPLICATION_SETTINGS))
            }
            // Reports true once a settings screen was launched, not once the permission is
            // granted; the user still has to enable it there.
            dataCall?.invoke(true)
            dismiss()
        }
        tvBreak.setOnClickListener {
            dataCall?.invoke(false)
            dismiss()
        }

        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        var params = window?.getAttributes()
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.width = 900
        window?.setAttributes(params)
    }
    override fun onStart() {
        super.onStart()
        tvContentDes.text = "权限被拒：\n" + content + "\n"+
                "您拒绝了我们的权限申请，我们无法为您继续服务哦，您可以选择前往设置开启这些权限。"
        // Runs after the default body text is set, so the hook's changes win; title and button
        // labels come from the layout unless this hook sets them.
        PermissionsManager.refuseShowTextViewCall?.invoke(tvTitle, tvContentDes, tvOk, tvBreak)
    }

    /**
     * Unlike the separate dialog, this does not show itself; the caller must call show() on the
     * returned Dialog.
     */
    fun setCallBack(dataCall: ((Boolean) -> Unit)):Dialog {
        this.dataCall = dataCall
        return this
    }
    fun setPermissionsData(content:String):PermanagerToastDialog{
        this.content = content
        return this
    }
}
