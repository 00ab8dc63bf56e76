/*
 * Picks, from a list of available image sizes written as "WIDTHxHEIGHT" strings, the one that best
 * matches a requested width and height. An exact string match wins outright. Otherwise each entry
 * is parsed into a ratio and a size, kept in two index-aligned lists. selectRationList keeps the
 * sizes whose width/height ratio lies near the requested one, and getFinalPairList settles any
 * remaining choice by the nearest width+height sum. No state is kept between calls.
 */
package com.galsavik.jioads.xrayview

import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

class ImageSelection {
    companion object {
        fun selectImageFromList(
            expectedSize: Pair<Int, Int>,
            list: ArrayList<String>
        ): Pair<Int, Int>? {
            // Only an entry spelled exactly like "300x250" matches here; any other spelling goes
            // through the ratio path below.
            if (list.contains(expectedSize.first.toString() + "x" + expectedSize.second.toString())) {
                return Pair(expectedSize.first, expectedSize.second)
            } else {
                val expectedRatio: Float =
                    expectedSize.first.toFloat() / expectedSize.second
                JioLog.d("Answer: Publisher expected ratio : $expectedRatio")
                val aspectRatioArrayList = ArrayList<Float>()
                val imageSizeArrayList = ArrayList<Pair<Int, Int>>()
                for (eachImageSize in list) {
                    // Both numbers are parsed before either list is appended. A malformed entry,
                    // such as one with no "x" or a non-numeric part, is logged and skipped without
                    // breaking the index alignment that selectRationList relies on.
                    try {
                        var imageSizeDim = eachImageSize.split("x")
                        val width = imageSizeDim[0].toInt()
                        val height = imageSizeDim[1].toInt()
                        aspectRatioArrayList.add(width.toFloat() / height)
                        imageSizeArrayList.add(Pair(width, height))
                    } catch (e: Exception) {
                        JioLog.e(Utility.printStacktrace(e))
                    }
                }
                val ratioFiltertedList =
                    selectRationList(aspectRatioArrayList, expectedRatio, imageSizeArrayList, 0.1F)
                JioLog.d("Answer: Ratio Filtered List: $ratioFiltertedList")
                // With no ratio match, the nearest sum is taken over every parsed size. Several
                // matches are narrowed by nearest sum, and a single match is returned as is. If no
                // entry parsed, the result is null.
                return when {
                    ratioFiltertedList.size == 0 -> {
                        getFinalPairList(
                            imageSizeArrayList,
                            expectedSize.first,
                            expectedSize.second
                        )
                    }
                    ratioFiltertedList.size != 1 -> {
                        getFinalPairList(
                            ratioFiltertedList,
                            expectedSize.first,
                            expectedSize.second
                        )
                    }
                    else -> {
                        ratioFiltertedList[0]
                    }
                }
            }
        }

        /**
         * Returns the pair whose width+height lies nearest the expected sum. Because of <=, ties
         * go to the later entry. An empty list gives null. E.g. for an expected 300x250 (sum
         * 550), 320x50 differs by 180 and 300x600 by 350, so 320x50 is returned.
         */
        private fun getFinalPairList(
            pairList: ArrayList<Pair<Int, Int>>,
            expectedWidth: Int,
            expectedHeight: Int
        ): Pair<Int, Int>? {
            // This starts as null, but the loop revisits element 0. Its diff equals the seed and
            // passes <=, so a non-empty list always yields a pair.
            var samllestSum: Pair<Int, Int>? = null
            val expectedSum = expectedWidth + expectedHeight
            if (pairList.isEmpty()) return null
            var currentSumDiff = if (expectedSum > pairList[0].first + pairList[0].second) {
                expectedSum - (pairList[0].first + pairList[0].second)
            } else {
                (pairList[0].first + pairList[0].second) - expectedSum
            }
            for (eachPair in pairList) {
                val imageSum = eachPair.first + eachPair.second
                if (expectedSum > imageSum) {
                    val diff = expectedSum - imageSum
                    if (diff <= currentSumDiff) {
                        currentSumDiff = diff
                        samllestSum = eachPair
                    }
                } else {
                    val diff = imageSum - expectedSum
                    if (diff <= currentSumDiff) {
                        currentSumDiff = diff
                        samllestSum = eachPair
                    }
                }
            }
            return samllestSum
        }

        fun selectRationList(
            ratioList: ArrayList<Float>,
            expectedRatio: Float,
            sizeArrayList: ArrayList<Pair<Int, Int>>,
            threadsholdValue: Float
        ): ArrayList<Pair<Int, Int>> {
            val ratioFiltertedList = ArrayList<Pair<Int, Int>>()
            for (i in ratioList.indices) {
                JioLog.d("Answer: Provided Ratio " + ratioList[i] + ", Threadshold Value " + threadsholdValue)
                // Together with the next branch, this accepts ratios in [expected - threshold,
                // expected + threshold), with the lower end inclusive and the upper end exclusive.
                // E.g. an expected 300x250 gives 1.2, and 320x250 at 1.28 passes at threshold 0.1.
                if (ratioList[i] in (expectedRatio - threadsholdValue)..expectedRatio) {
                    ratioFiltertedList.add(sizeArrayList[i])
                } else if (ratioList[i] > expectedRatio && ratioList[i] < expectedRatio + threadsholdValue){
                    ratioFiltertedList.add(sizeArrayList[i])
                }
            }

            // While nothing has matched and the threshold is below 0.5, the band widens by 0.1 and
            // the search retries. The steps are Float sums, so the last band is subject to
            // rounding. A NaN expected ratio never matches, so that case ends with an empty list.
            return if ((ratioFiltertedList.isEmpty() && threadsholdValue < 0.5F)){
                selectRationList(ratioList, expectedRatio, sizeArrayList,threadsholdValue + 0.1F)
            } else {
                ratioFiltertedList
            }

        }
    }
}
