package com.valtator.server.converter.xml;

/**
 * 이미지 데이터를 Base64로 인코딩한다. (JDK의 java.util.Base64 사용)
 **/
final class Base64 {

    /**
     * 바이트 배열을 Base64로 인코딩한다.
     *
     * @param data 원본 데이터
     *
     * @return Base64 인코딩된 바이트 배열
     */
    static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
