/*
 * Index arithmetic for enumerating the Cartesian product of several lists.
 */
package com.alnono.roadmap.scheduling.math;

import java.util.List;

abstract class MathUtil
{
    private MathUtil()
    {

    }

    /**
     * Returns one row per element of the Cartesian product, each row holding one index per list,
     * in odometer order with the last column changing fastest. For sizes [2,3] there are 6 rows:
     * column 0 reads 0,0,0,1,1,1 and column 1 reads 0,1,2,0,1,2. Row 0 stays all zeros from array
     * initialization, so the loop starts at row 1. An empty inner list makes the count 0 and the
     * matrix empty.
     */
    static <T> int[][] generateAllCombinationsAsMatrix( List<List<T>> elements )
    {

        if ( elements.isEmpty() )
        {
            return new int[0][];
        }

        int combinationCount = calculateCombinationCount( elements );
        int[][] selectionMatrix = new int[combinationCount][elements.size()];

        for ( int column = 0; column < elements.size(); column++ )
        {
            int elementIndex = 0;
            int incrementBlockSize = calculateIncrementBlockSize( column, elements );

            for ( int row = 1; row < combinationCount; row++ )
            {
                if ( row % incrementBlockSize == 0 )
                {
                    elementIndex = ( elementIndex + 1 ) % elements.get( column ).size();
                }

                selectionMatrix[row][column] = elementIndex;
            }
        }

        return selectionMatrix;
    }

    private static <T> int calculateIncrementBlockSize( int column, List<List<T>> elements )
    {
        if ( column == elements.size() - 1 )
        {
            return 1;
        } else
        {
            return calculateCombinationCount( elements.subList( column + 1, elements.size() ) );
        }

    }

    private static <T> int calculateCombinationCount( List<List<T>> elements )
    {
        int product = 1;
        for ( List<T> element : elements )
        {
            product *= element.size();
        }
        return product;
    }

}
