/*
 * Reading this during composition subscribes the caller to pickerShown.
 */
package util

import viewmodel.LoginViewModel

val LoginViewModel.isVisible: Boolean get() = pickerShown.value
