/*
 * Holds the request status codes as strings: 0 through 4 and then 9, each meaning given in its
 * comment.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model.request

object StatusType {
    const val INTRODUCED = "0" // Заявка введена
    const val FOR_APPROVAL = "1" // Заявка отправлена на рассмотрение
    const val FOR_REVISION = "2" // Заявка отправлена на доработку
    const val REJECTED = "3" // Заявка отказана
    const val APPROVED = "4" // Заявка одобрена
    const val CLOSED = "9" // Заявка закрыта
}
