package com.sollenex.android.cube.model;

public class RecommendCube {
}
