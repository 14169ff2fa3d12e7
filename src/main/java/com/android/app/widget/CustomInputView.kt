/*
 * A compound text field that inflates its own layout and reads an optional hint attribute from
 * XML. On every text change it checks the input again and updates the message text and the error
 * icon. Validation comes from an optional callback. Without one, any non-empty text is treated as
 * valid, and empty text always resets the view to its neutral, hidden-message state.
 */
package com.android.app.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.calsatra.android.R

class CustomInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var editText: EditText
    private lateinit var errorIcon: ImageView
    private lateinit var messageView: TextView
    private lateinit var underline: View

    /**
     * Null means no check is made: onTextChanged then treats every non-empty input as valid.
     */
    private var validationCallback: ((String) -> Boolean)? = null

    init {
        // The layout is attached to this view, so the findViewById calls below look inside it.
        LayoutInflater.from(context).inflate(R.layout.view_custom_input, this, true)

        editText = findViewById(R.id.input_edit_text)
        errorIcon = findViewById(R.id.error_icon)
        messageView = findViewById(R.id.message_text)
        underline = findViewById(R.id.underline) // 存在する前提で処理

        // 初期状態の隠蔽
        errorIcon.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the message's space reserved, so the layout does not
        // shift when the message appears.
        messageView.visibility = View.INVISIBLE

        attachTextWatcher()

        // XMLでhintを設定した場合の読み取り処理
        attrs?.let {
            // getString returns null when the attribute is not set, which leaves the field without
            // a hint; the TypedArray must be recycled after reading.
            val typedArray = context.obtainStyledAttributes(it, R.styleable.CustomInputView, 0, 0)
            editText.hint = typedArray.getString(R.styleable.CustomInputView_hint)
            typedArray.recycle()
        }
    }

    private fun attachTextWatcher() {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString()

                // Empty text skips the callback entirely and counts as valid, so a cleared field
                // never shows the error icon.
                if (text.isEmpty()) {
                    updateState(isValid = true, isEmpty = true)
                    return
                }

                // バリデーション実行
                val isValid = validationCallback?.invoke(text) ?: true
                updateState(isValid = isValid, isEmpty = false)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * The two flags are independent: isEmpty only controls whether the message is visible, while
     * isValid picks its text, its selected state and the icon.
     */
    private fun updateState(isValid: Boolean, isEmpty: Boolean) {
        // 文字が空のとき（初期状態・削除した時）は案内メッセージも含めて非表示
        if (isEmpty) {
            messageView.visibility = View.INVISIBLE
        } else {
            messageView.visibility = View.VISIBLE
        }

        if (isValid) {
            // 正しい入力・文字無しの時：選択状態、OK表示、エラーアイコン非表示

            messageView.isSelected = true
            messageView.setText(R.string.input_valid)
            errorIcon.visibility = View.GONE

        } else {
            // 入力値が無効：エラーアイコン、指定テキスト

            messageView.isSelected = false
            messageView.setText(R.string.input_invalid)
            errorIcon.visibility = View.VISIBLE
        }
    }

    // --- 外部から呼び出すためのメソッド群 ---

    /**
     * バリデーションのロジック（true: OK, false: NG）を登録
     */
    fun setValidationCallback(callback: ((String) -> Boolean)) {
        // The current text is not checked again here, so the new rule only applies from the next
        // text change.
        this.validationCallback = callback
    }

    /**
     * 現在の入力値を取得
     */
    fun getInputText(): String {
        // Returns the raw text whether or not it passed validation.
        return editText.text.toString()
    }
}
