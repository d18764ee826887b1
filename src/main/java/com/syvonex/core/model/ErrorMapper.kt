/*
 * Converts a parsed error body into an ErrorDescription, copying message, code and nested errors;
 * it never returns null, giving a default ErrorDescription when entity or its data is null.
 */
package com.syvonex.core.model

object ErrorMapper {

    /**
     * @param entity [ErrorEntity] Error description
     * @return [ErrorDescription]
     */
    fun mapFromEntity(entity: ErrorEntity?): ErrorDescription {
        return entity?.data?.let {
            val error = ErrorDescription()
            error.message = it.message
            error.error = mapList(it.error)
            error.code = it.code
            error
        } ?: ErrorDescription()
    }

    /**
     * A null list stays null rather than becoming empty, and each entry keeps only its message.
     */
    private fun mapList(list: List<ErrorEntity.DescriptionEntity>?): List<ErrorDescription.Description>? =
        list?.mapTo(ArrayList(list.size)) { mapDescription(it) }

    private fun mapDescription(entity: ErrorEntity.DescriptionEntity) =
        ErrorDescription.Description(entity.message)
}
