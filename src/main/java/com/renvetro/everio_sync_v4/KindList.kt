/*
 * Five plain enum constants with no fields or methods, so only their identity tells them apart.
 */
package com.renvetro.everio_sync_v4

/**
 * 各フラグメントごとに必要な情報をBundleで渡して、次のフラグメントの設定ができるようにする
 */
enum class KindList {
    REGISTER_DDNS_OK,
    DDNS_GET_URL,
    AP_INFO,            /* APのInfoを渡す*/
    DDNS_INFO,          /* DDnsのinfoを渡す*/
    AGREEMENT_STATE,
}
