/*
 * Four states a proxy can report: on, off, and two error kinds.
 */
package com.pelsavio.pacproxy

enum class ProxyStatus {
    ON,
    OFF,
    PROCESS_ERR,
    ERR
}
