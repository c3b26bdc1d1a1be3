/*
 * Two-argument test that AIFunction.find applies to each element and the searched value.
 */
package com.valtator.server.converter.pdf;

public interface BinaryFunctor <T1, T2, T3>
{
	T3 operator(T1 arg1, T2 arg2);
}
