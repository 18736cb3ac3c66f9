package com.pririren.jhsq.config

/** A server reply read as its raw parts: status, info and data as JSON text. */
class HttpResult {
    var status: String = ""
    var info: String = ""
    var data: String = ""
}
