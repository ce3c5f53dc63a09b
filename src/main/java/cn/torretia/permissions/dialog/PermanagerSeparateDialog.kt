/*
 * Shows a non-cancelable permission explanation dialog whose two buttons report the user's choice
 * to a stored callback as true or false, then dismiss it. Callers set the explanation with
 * setPermissionsData, which returns the dialog for chaining, then call setCallBack, which stores
 * the callback and shows the dialog. Default texts are filled in onStart, after which
 * PermissionsManager.separateTextViewCall may change them.
 */
package cn.torretia.permissions.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import cn.torretia.permissions.R
import cn.torretia.permissions.manager.PermissionsManager

class PermanagerSeparateDialog(context: Context): Dialog(context, R.style.Dialog_Fullscreen) {
    private lateinit var llRefuseBg : ViewGroup
    private lateinit var tvBreak : TextView
    private lateinit var tvOk : TextView
    private lateinit var tvContentDes : TextView
    private lateinit var tvTitle : TextView
    /**
     * Read only in onStart, so it must be set before show() for it to appear.
     */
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
            dataCall?.invoke(true)
            dismiss()
        }
        tvBreak.setOnClickListener {
            dataCall?.invoke(false)
            dismiss()
        }

        // Back presses and outside taps cannot close the dialog, so the callback fires only
        // through the two buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        var params = window?.getAttributes()
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // A fixed 900 pixels wide, while the height follows the layout.
        params?.width = 900
        window?.setAttributes(params)
    }
    override fun onStart() {
        super.onStart()
        tvContentDes.text = "权限说明：\n" + content + "\n"+
                "如果您拒绝了我们的权限申请，我们无法为您继续服务哦！"

        tvOk.text = "同意"
        tvBreak.text = "拒绝"
        tvTitle.text = "权限使用提示"
        // Runs after the defaults are set, so any changes made here take effect.
        PermissionsManager.separateTextViewCall?.invoke(tvBreak, tvOk, tvTitle, tvContentDes)
    }

    /**
     * Call this after setPermissionsData, because show() leads to onStart reading content.
     */
    fun setCallBack(dataCall: ((Boolean) -> Unit)) {
        this.dataCall = dataCall
        show()
    }
    fun setPermissionsData(content:String):PermanagerSeparateDialog{
        this.content = content
        return this
    }
}
