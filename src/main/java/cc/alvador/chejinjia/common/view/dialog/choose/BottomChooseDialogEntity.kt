package cc.alvador.chejinjia.common.view.dialog.choose

/**
 * 底部选择弹窗实体类
 */
data class BottomChooseDialogEntity(
        /** 文本值 */
        val text: String,
        /** 是否为选中 */
        var isSelect: Boolean)
