-- Prints a greeting and the Lua version
local name = "Lua"
print("Hello, " .. name .. "!")
print(_VERSION)
