package com.quatalio.astros_server.miraair.andserver.plugin.generator;

// 빈 마커 클래스.
public final class GeneratorMarker {
}
