package com.ralvivan.function.onu;

/** The type of the init screen's callback field; OnuInitTask reports through the handler instead. */
interface OnuInitCallback {
}
