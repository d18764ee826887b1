package com.syvonex.core

/**
 * Combining optional variables to run closure if both are not null
 *
 * Example:
 *
 * // won't execute the code
 * val thisIsNull: String? = null
 * whenNotNull(thisIsNull, "I am not null أنا لست باطل أنا لست عدم"){ one, another ->
 *     println("$one $another")
 * }
 *
 * // will execute the code
 * val someOptional: String? = "Hello!"
 * whenNotNull(someOptional, "I am not null أنا لست باطل أنا لست عدم"){ one, another ->
 *     println("$one $another")
 * }
 *
 * @return R value. In case any of the variables are `null` it will return null, if both are not null it will be R
 *
 * **/
inline fun <T , N , R> whenNotNull(
        input: T?,
        input2: N?,
        callback: (T, N) -> R
): R? {
    // A callback that returns null also yields null, which callers cannot tell apart from a null
    // input.
    return if (input != null && input2 != null) {
        callback(input, input2)
    } else null
}

inline fun <T , N , K, R> whenNotNull(
        input: T?,
        input2: N?,
        input3: K?,
        callback: (T, N, K) -> R
): R? {
    // The callback runs only when all three inputs are non-null.
    return if (input != null && input2 != null && input3 != null) {
        callback(input, input2, input3)
    } else null
}
