package bridge

typealias ReadableStream = java.io.InputStream
