/* Stand-in for the chip library's startup file of CH32V103. */
	.section .init, "ax"
	.global _start
_start:
	j main
